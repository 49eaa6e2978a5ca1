/*
 * Wraps one JSON "value" string as a Parcelable. The field is private, so outside code cannot read
 * it directly and it is used only by serialization and the data class members.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ValueItem(
    @SerializedName("value") private var value: String? = ""
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    /**
     * writeString and readString carry null as null, so a null value survives the round trip
     * instead of turning into the empty default.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ValueItem> {
        override fun createFromParcel(parcel: Parcel): ValueItem {
            return ValueItem(parcel)
        }

        override fun newArray(size: Int): Array<ValueItem?> {
            return arrayOfNulls(size)
        }
    }
}
