/*
 * Parcelable pair of Joda DateTime bounds, written into the parcel as serialized objects.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

data class FromTo(val from: DateTime, val to: DateTime) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes from before to; createFromParcel reads them back in that same order.
        parcel.writeSerializable(from)
        parcel.writeSerializable(to)
    }

    companion object CREATOR : Parcelable.Creator<FromTo> {
        override fun createFromParcel(parcel: Parcel): FromTo {
            // Each cast to DateTime throws if the parcel yields null or another type.
            return FromTo(parcel.readSerializable() as DateTime,  parcel.readSerializable() as DateTime)
        }

        override fun newArray(size: Int): Array<FromTo?> {
            return arrayOfNulls(size)
        }
    }

}
