/*
 * Holds one car-replacement offer (titles, cost, manufacturer availability schedule and category
 * names) and flattens it into an Android Parcel field by field. The companion CREATOR reads the
 * same fields back in the same order, so writeToParcel and createFromParcel must always change
 * together.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcel
import android.os.Parcelable

data class CarReplaceServiceItem(
    val title: String,
    val priceTitle: String,
    val price: Cost,
    val manufacturerAvailabilitySchedule: FromDue,
    val categories: List<String>,
) : ServiceItem() {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(title)
            writeString(priceTitle)
            writeSerializable(price)
            // The schedule writes its fields inline with no class-name header, so the reader must
            // call FromDue.CREATOR directly at this same position.
            manufacturerAvailabilitySchedule.writeToParcel(parcel, flags)
            writeStringList(categories)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarReplaceServiceItem> = object : Parcelable.Creator<CarReplaceServiceItem> {
            override fun createFromParcel(parcel: Parcel): CarReplaceServiceItem {
                // Each !! throws NullPointerException if a string or the list comes back null.
                return CarReplaceServiceItem(
                    title = parcel.readString()!!,
                    priceTitle = parcel.readString()!!,
                    price = parcel.readSerializable() as Cost,
                    manufacturerAvailabilitySchedule = FromDue.CREATOR.createFromParcel(parcel),
                    categories = parcel.createStringArrayList()!!,
                )
            }

            override fun newArray(size: Int): Array<CarReplaceServiceItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
