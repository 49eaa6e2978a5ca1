/*
 * Models three order payloads, one per car service kind, as a sealed hierarchy so that a when over
 * it can be exhaustive. Each subclass writes its own fields to a Parcel and supplies a CREATOR
 * that reads them back in exactly the write order. Changing a field means editing both sides
 * together.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

sealed class CarServiceOrderRequest : Parcelable {

    /**
     * Unlimited-mileage order for the period from start to end. Both times are stored as
     * Java-serialized DateTime objects.
     */
    data class UnlimitedMileageOrderRequest(
        val start: DateTime,
        val end: DateTime,
    ) : CarServiceOrderRequest() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                writeSerializable(start)
                writeSerializable(end)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<UnlimitedMileageOrderRequest> {
                // The casts throw ClassCastException if anything other than a DateTime sits at
                // these positions in the parcel.
                override fun createFromParcel(parcel: Parcel): UnlimitedMileageOrderRequest {
                    return UnlimitedMileageOrderRequest(
                        start = parcel.readSerializable() as DateTime,
                        end = parcel.readSerializable() as DateTime,
                    )
                }

                override fun newArray(size: Int): Array<UnlimitedMileageOrderRequest?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class CarReplaceOrderRequest(
        val manufacturerId: String,
        val rentSchedule: Timing,
        val taskSchedule: TaskSchedule,
        val cancelUnlimitedMileage: Boolean,
    ) : CarServiceOrderRequest() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                writeString(manufacturerId)
                // Both schedules write inline without a type header, so the reader must call
                // Timing.CREATOR and then TaskSchedule.CREATOR in this same order.
                rentSchedule.writeToParcel(parcel, flags)
                taskSchedule.writeToParcel(parcel, flags)
                // The flag travels as an int: true writes 1 and false writes 0. The reader treats
                // any non-zero value as true.
                writeInt(if (cancelUnlimitedMileage) 1 else 0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<CarReplaceOrderRequest> {
                // If readString returns null, the !! assertion fails with a NullPointerException.
                override fun createFromParcel(parcel: Parcel): CarReplaceOrderRequest {
                    return CarReplaceOrderRequest(
                        manufacturerId = parcel.readString()!!,
                        rentSchedule = Timing.CREATOR.createFromParcel(parcel),
                        taskSchedule = TaskSchedule.CREATOR.createFromParcel(parcel),
                        cancelUnlimitedMileage = parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<CarReplaceOrderRequest?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class WashingServiceOrderRequest(
        val washingCategoryType: PropertyType,
        val startsAt: DateTime,
    ) : CarServiceOrderRequest() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                // The enum is stored by its name. On read, valueOf throws IllegalArgumentException
                // if the name matches no PropertyType constant.
                writeString(washingCategoryType.name)
                writeSerializable(startsAt)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<WashingServiceOrderRequest> {
                override fun createFromParcel(parcel: Parcel): WashingServiceOrderRequest {
                    return WashingServiceOrderRequest(
                        washingCategoryType = PropertyType.valueOf(parcel.readString()!!),
                        startsAt = parcel.readSerializable() as DateTime,
                    )
                }

                override fun newArray(size: Int): Array<WashingServiceOrderRequest?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
