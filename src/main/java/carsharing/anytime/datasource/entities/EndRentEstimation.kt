/*
 * Titled price estimate that can be passed through Android Parcels, with the Cost written as one
 * Java-serialized object.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcel
import android.os.Parcelable

data class EndRentEstimation(val title: String, val price: Cost): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EndRentEstimation> = object : Parcelable.Creator<EndRentEstimation> {
            override fun createFromParcel(source: Parcel): EndRentEstimation {
                // Reads in the same order writeToParcel writes: the title string first, then the
                // serialized Cost. Changing the order on either side breaks decoding.
                return EndRentEstimation(source.readString()!!, source.readSerializable() as Cost)
            }

            override fun newArray(size: Int): Array<EndRentEstimation?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
        }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeSerializable(price)
        }
}
