/*
 * Parcels a washing service item made of property categories and timings. Each list is written as
 * a count followed by its entries, and is read back in that same order.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcel
import android.os.Parcelable

data class WashingServiceItem(
    val categories: List<WashingPropertiesType>,
    val timings: List<Timing>
) : ServiceItem() {
    /**
     * Zero means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Each list is written as its size followed by the items' own parcel data.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(categories.size)
        for (type in categories) {
            type.writeToParcel(parcel, flags)
        }
        parcel.writeInt(timings.size)
        for (timing in timings) {
            timing.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<WashingServiceItem> {

        /**
         * The reads must mirror writeToParcel exactly: the category count and entries come first,
         * then the timing count and entries. Swapping the two blocks would misread every later
         * value.
         */
        override fun createFromParcel(source: Parcel): WashingServiceItem {
            val categoryCount = source.readInt()
            // For example, with 2 categories the parcel holds 2, then two category records, then
            // the timing count.
            val categories = ArrayList<WashingPropertiesType>(categoryCount)
            repeat(categoryCount) {
                categories.add(WashingPropertiesType.CREATOR.createFromParcel(source))
            }
            // The timing count is only at the right position once every category record has been
            // consumed.
            val timingCount = source.readInt()
            val timings = ArrayList<Timing>(timingCount)
            repeat(timingCount) {
                timings.add(Timing.CREATOR.createFromParcel(source))
            }
            return WashingServiceItem(
                categories, timings
            )
        }

        override fun newArray(size: Int): Array<WashingServiceItem?> {
            return arrayOfNulls(size)
        }
    }
}
