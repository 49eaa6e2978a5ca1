/*
 * Parcelable pair of due and from strings.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcel
import android.os.Parcelable

data class FromDue(val due: String, val from: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here must match the reads in createFromParcel.
        parcel.writeString(due)
        parcel.writeString(from)
    }

    companion object CREATOR : Parcelable.Creator<FromDue> {
        override fun createFromParcel(parcel: Parcel): FromDue {
            // Reads fields in write order, due then from; a null string read makes !! throw.
            return FromDue( parcel.readString()!!,  parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<FromDue?> {
            return arrayOfNulls(size)
        }
    }

}
