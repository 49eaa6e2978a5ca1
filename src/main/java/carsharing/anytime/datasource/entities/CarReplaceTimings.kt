/*
 * Wraps a list of Timing values and parcels it as a count followed by each element written inline.
 * The CREATOR reads the count and then that many Timing records, so an empty list round-trips as a
 * single zero.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcel
import android.os.Parcelable

data class CarReplaceTimings(val timings: List<Timing>) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(timings.size)
            timings.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarReplaceTimings> = object : Parcelable.Creator<CarReplaceTimings> {
            override fun createFromParcel(parcel: Parcel): CarReplaceTimings {
                // The count has to come first because the elements carry no terminator. Without it
                // the reader could not tell where the list ends, and any fields after it would be
                // misread.
                val size = parcel.readInt()
                val timings = mutableListOf<Timing>()
                repeat(size) {
                    timings.add(Timing.CREATOR.createFromParcel(parcel))
                }
                return CarReplaceTimings(timings)
            }

            override fun newArray(size: Int): Array<CarReplaceTimings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
