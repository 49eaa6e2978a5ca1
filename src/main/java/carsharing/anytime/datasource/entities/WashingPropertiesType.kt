/*
 * Describes a washing option by PropertyType, titles and Cost, and makes it Parcelable by writing
 * four slots and reading them back in the same order.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcel
import android.os.Parcelable

data class WashingPropertiesType(val type: PropertyType, val title: String, val priceTitle: String, val price: Cost) :
        Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // The enum goes in by name and comes back through valueOf, which throws
            // IllegalArgumentException for a name PropertyType lacks.
            writeString(type.name)
            writeString(title)
            writeString(priceTitle)
            // writeSerializable requires Cost to implement Serializable.
            writeSerializable(price)
        }
    }

    companion object CREATOR : Parcelable.Creator<WashingPropertiesType> {
        override fun createFromParcel(parcel: Parcel): WashingPropertiesType {
            // Reads must match the write order of type, title, priceTitle, price; each !! throws
            // NullPointerException if a string slot holds null.
            return WashingPropertiesType(
                    PropertyType.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readSerializable() as Cost
            )
        }

        override fun newArray(size: Int): Array<WashingPropertiesType?> {
            return arrayOfNulls(size)
        }
    }
}
