/*
 * Wraps the JSON "values" string array, stored in a private field named value, as a Parcelable.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ValuesItem(
    @SerializedName("values") private var value: List<String>? = emptyList()
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList()
    )

    /**
     * writeStringList writes the size and then each string, and createStringArrayList reads them
     * back as an ArrayList. A null list is written as -1 and read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ValuesItem> {
        override fun createFromParcel(parcel: Parcel): ValuesItem {
            return ValuesItem(parcel)
        }

        override fun newArray(size: Int): Array<ValuesItem?> {
            return arrayOfNulls(size)
        }
    }
}
