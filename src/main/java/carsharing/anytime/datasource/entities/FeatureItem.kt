/*
 * Feature entry with an availability flag, a title and an optional count, usable as Serializable
 * and as Parcelable. In the parcel form the boolean is stored as an int, and the nullable count
 * follows a presence flag.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class FeatureItem(val available: Boolean,
                       val title: String,
                       val count: Int?): Serializable, Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeatureItem> = object : Parcelable.Creator<FeatureItem> {
            override fun createFromParcel(source: Parcel): FeatureItem {
                // Arguments are evaluated left to right, which matches the write order. For
                // example, count 3 is written as 1 then 3 and is read back as 3, while a null
                // count writes only 0 and is read back as null.
                return FeatureItem(source.readInt() != 0, source.readString()!!, if(source.readInt()==0) null else source.readInt())
            }

            override fun newArray(size: Int): Array<FeatureItem?> {
                return arrayOfNulls(size)
            }
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if(available) 1 else 0)
        dest.writeString(title)
        // presence flag, then the value when present
        if (count == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(count)
        }
    }
}
