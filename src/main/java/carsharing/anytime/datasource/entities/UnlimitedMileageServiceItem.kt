/*
 * A ServiceItem with a start time, made Parcelable by writing that DateTime as one Serializable
 * slot and casting it back on read.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

data class UnlimitedMileageServiceItem(
    val start: DateTime
) : ServiceItem(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only start is written here, so any state inherited from ServiceItem is not carried through
     * the parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeSerializable(start)
        }
    }

    companion object CREATOR : Parcelable.Creator<UnlimitedMileageServiceItem> {
        override fun createFromParcel(parcel: Parcel): UnlimitedMileageServiceItem {
            return UnlimitedMileageServiceItem(parcel.readSerializable() as DateTime)
        }

        override fun newArray(size: Int): Array<UnlimitedMileageServiceItem?> {
            return arrayOfNulls(size)
        }
    }
}
