/*
 * Holds a single start time and makes it a Parcelable so Android can pass it between components,
 * writing the DateTime as one Serializable slot.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

data class TaskSchedule(
    val start: DateTime
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeSerializable(start)
        }
    }

    companion object CREATOR : Parcelable.Creator<TaskSchedule> {
        override fun createFromParcel(parcel: Parcel): TaskSchedule {
            // The one slot is read back and cast; a slot holding anything but a DateTime throws
            // ClassCastException.
            return TaskSchedule(parcel.readSerializable() as DateTime)
        }

        override fun newArray(size: Int): Array<TaskSchedule?> {
            return arrayOfNulls(size)
        }
    }
}
