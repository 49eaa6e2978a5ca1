/*
 * Carries an order id and its service order request between Android components as a Parcelable.
 * writeToParcel and createFromParcel must keep the same field order: the string first, then the
 * nested parcelable.
 */
package carsharing.anytime.presentation.entities

import android.os.Parcel
import android.os.Parcelable
import carsharing.anytime.datasource.entities.CarServiceOrderRequest

data class BookingServiceDto(
    val orderId: String,
    val orderRequestWashing: CarServiceOrderRequest
) : Parcelable {

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BookingServiceDto> =
            object : Parcelable.Creator<BookingServiceDto> {

                override fun createFromParcel(parcel: Parcel): BookingServiceDto {
                    return BookingServiceDto(
                        parcel.readString()!!,
                        parcel.readParcelable<CarServiceOrderRequest>(BookingServiceDto::class.java.classLoader)!!
                    )
                }

                override fun newArray(size: Int): Array<BookingServiceDto?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Zero declares no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeParcelable(orderRequestWashing, flags)
    }
}
