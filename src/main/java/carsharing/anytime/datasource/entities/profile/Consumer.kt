/*
 * Wraps an optional profile read by Gson from the JSON key profile and parcels it behind an int
 * presence flag, which CREATOR reads before deciding whether to call Profile.CREATOR.
 */
package carsharing.anytime.datasource.entities.profile

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Consumer(
    @field:SerializedName("profile")
    val profile: Profile? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // With a null profile only the 0 is written; otherwise a 1 precedes the profile's name,
        // keeping reads and writes aligned.
        if (profile == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            profile.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Consumer> {
            override fun createFromParcel(parcel: Parcel): Consumer = Consumer(
                if (parcel.readInt() == 0) null else Profile.CREATOR.createFromParcel(parcel)
            )
            override fun newArray(size: Int): Array<Consumer?> = arrayOfNulls(size)
        }
    }
}
