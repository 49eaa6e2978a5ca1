/*
 * Holds a titled section with optional flags and a list of items, and makes it Parcelable. The
 * constructor and writeToParcel visit the fields in the same order, writing the nullable boolean
 * and the nullable list as a presence flag followed by the payload.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Section(
    @SerializedName("id") val id: String?,
    @SerializedName("createdAt") val createdAt: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("desc") val desc: String?,
    @SerializedName("condition") val condition: String?,
    @SerializedName("delimiter") val delimiter: Boolean?,
    @SerializedName("items") val items: List<Item>?,
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        // presence flag, then the list size and the items
        parcel.readInt().takeIf { it != 0 }?.let {
            // Reads exactly as many items as the count written, each one rebuilt from its own
            // bytes, and yields a MutableList whatever list type was written.
            MutableList(parcel.readInt()) { Item.CREATOR.createFromParcel(parcel) }
        }
    )

    companion object CREATOR : Parcelable.Creator<Section> {
        override fun createFromParcel(parcel: Parcel): Section {
            return Section(parcel)
        }

        override fun newArray(size: Int): Array<Section?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(createdAt)
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeString(condition)
        // delimiter takes two ints when set: false writes 1 then 0 and reads back as false, while
        // null writes only 0 and reads back as null.
        if (delimiter != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (delimiter) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // Items are written with their own writeToParcel rather than writeParcelable, so no class
        // name precedes them and the reader must call Item.CREATOR directly. An empty list writes
        // 1 then 0 and comes back empty, not null.
        if (items != null) {
            parcel.writeInt(1)
            parcel.writeInt(items.size)
            items.forEach { it.writeToParcel(parcel, flags) }
        } else {
            parcel.writeInt(0)
        }

    }

    override fun describeContents(): Int {
        return 0
    }
}
