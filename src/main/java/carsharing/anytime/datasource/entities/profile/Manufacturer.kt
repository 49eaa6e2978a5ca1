/*
 * Parcelable holder of one nullable name string from the JSON key name.
 */
package carsharing.anytime.datasource.entities.profile

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Manufacturer(
    @field:SerializedName("name")
    val name: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null and readString returns it, so a missing name round-trips as
        // null without the presence flag the nested objects need.
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Manufacturer> {
            override fun createFromParcel(parcel: Parcel): Manufacturer = Manufacturer(parcel.readString())
            override fun newArray(size: Int): Array<Manufacturer?> = arrayOfNulls(size)
        }
    }
}
