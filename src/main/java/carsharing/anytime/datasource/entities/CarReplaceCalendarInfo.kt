/*
 * Sends a CalendarInfo and a Payment through one Parcel in a fixed order. The calendar's fields
 * are written first and the payment's after them.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class CarReplaceCalendarInfo(val calendar: CalendarInfo,
                                  val payment: Payment): Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        calendar.writeToParcel(parcel,flags)
        payment.writeToParcel(parcel,flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<CarReplaceCalendarInfo>{
        override fun createFromParcel(parcel: Parcel): CarReplaceCalendarInfo {
            // The calendar must be read before the payment, so that Payment's creator (found
            // through parcelableCreator) starts reading right after the calendar's fields end.
            return CarReplaceCalendarInfo(CalendarInfo.createFromParcel(parcel), parcelableCreator<Payment>().createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<CarReplaceCalendarInfo?> {
            return arrayOfNulls(size)
        }

    }
}
