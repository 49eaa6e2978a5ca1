/*
 * Holds an optional car for parceling and forms the middle link of the nested chain order, car,
 * manufacturer within DriverInvite.
 */
package carsharing.anytime.datasource.entities.profile

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Order(
    @field:SerializedName("car")
    val car: Car? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 0 flag means no car body follows; createFromParcel checks this flag before calling
        // Car.CREATOR.
        if (car == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            car.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Order> {
            override fun createFromParcel(parcel: Parcel): Order = Order(
                if (parcel.readInt() == 0) null else Car.CREATOR.createFromParcel(parcel)
            )
            override fun newArray(size: Int): Array<Order?> = arrayOfNulls(size)
        }
    }
}
