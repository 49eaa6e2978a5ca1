/*
 * Carries a request id, read from the JSON key _id, with an optional consumer and order, and
 * writes them to a Parcel in a fixed sequence: id string, consumer flag and body, then order flag
 * and body. CREATOR reads back in exactly this sequence, so any reordering on one side breaks the
 * other.
 */
package carsharing.anytime.datasource.entities.profile

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DriverInvite(
    @field:SerializedName("_id")
    val requestId: String? = null,

    @field:SerializedName("consumer")
    val consumer: Consumer? = null,

    @field:SerializedName("order")
    val order: Order? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(requestId)
        // Each nullable nested object gets its own 0 or 1 flag, so a null consumer still leaves
        // the order flag where the reader expects it.
        if (consumer == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            consumer.writeToParcel(parcel, flags)
        }
        if (order == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            order.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DriverInvite> {
            override fun createFromParcel(parcel: Parcel): DriverInvite = DriverInvite(
                parcel.readString(),
                if (parcel.readInt() == 0) null else Consumer.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Order.CREATOR.createFromParcel(parcel)
            )
            override fun newArray(size: Int): Array<DriverInvite?> = arrayOfNulls(size)
        }
    }
}
