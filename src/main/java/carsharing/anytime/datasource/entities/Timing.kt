/*
 * Holds a start and end time and makes the pair a Parcelable, writing both DateTime values as
 * Serializable slots and reading them back in the same order.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

data class Timing(
    val start: DateTime,
    val end: DateTime
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Start is written before end.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeSerializable(start)
            writeSerializable(end)
        }
    }

    companion object CREATOR : Parcelable.Creator<Timing> {
        override fun createFromParcel(parcel: Parcel): Timing {
            // Reads follow the write order, first start then end; since both slots are DateTime,
            // swapping either order would not fail but would silently swap the bounds.
            return Timing(
                parcel.readSerializable() as DateTime,
                parcel.readSerializable() as DateTime
            )
        }

        override fun newArray(size: Int): Array<Timing?> {
            return arrayOfNulls(size)
        }
    }
}
