/*
 * Wraps an optional manufacturer read by Gson from the JSON key manufacturer and passes it through
 * Android parcels, guarding the nested value with an int presence flag that CREATOR reads back in
 * the same order.
 */
package carsharing.anytime.datasource.entities.profile

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Car(
    @field:SerializedName("manufacturer")
    val manufacturer: Manufacturer? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 0 means nothing follows; a 1 is followed by the manufacturer's own string, so readers
        // must check the flag first.
        if (manufacturer == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            manufacturer.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Car> {
            override fun createFromParcel(parcel: Parcel): Car = Car(
                if (parcel.readInt() == 0) null else Manufacturer.CREATOR.createFromParcel(parcel)
            )
            override fun newArray(size: Int): Array<Car?> = arrayOfNulls(size)
        }
    }
}
