/*
 * Carries a "now" string plus a required start list and an optional end list of FromTo entries
 * through an Android Parcel. writeToParcel and CREATOR must keep the same field order, because a
 * Parcel holds no field names.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcel
import android.os.Parcelable

data class CalendarInfo(val now: String, val start: List<FromTo>,
                        val end: List<FromTo>?): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(now)
        parcel.writeInt(start.size)
        start.forEach { it.writeToParcel(parcel, flags) }
        // A 0/1 marker comes before the end list so that null reads back as null and an empty list
        // as empty. For example, an empty end writes 1 and then 0.
        if(end == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(end.size)
            end.forEach { it.writeToParcel(parcel,flags) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<CalendarInfo>{
        override fun createFromParcel(parcel: Parcel): CalendarInfo {
            // Reads in write order: now, then the start count and its items, then the marker, and
            // then the end count and its items only if the marker is non-zero.
            return CalendarInfo(
                parcel.readString()!!,
                (0 until parcel.readInt()).map { FromTo.createFromParcel(parcel) },
                if(parcel.readInt() == 0){
                    null
                }else{
                    (0 until parcel.readInt()).map { FromTo.createFromParcel(parcel) }
                }
                )
        }

        override fun newArray(size: Int): Array<CalendarInfo?> {
            return arrayOfNulls(size)
        }

    }
}
