/*
 * Packs a set of trip dates, a location, a car and optional extras into an Android Parcel and
 * rebuilds it from one. writeToParcel and CREATOR.createFromParcel must handle the same fields in
 * the same order. Each nullable number or nested object is preceded by an int flag, 1 for present
 * and 0 for null. Strings and dates are written directly.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

data class SendData(
    var start_date_format: DateTime? = null,
    var end_date_format: DateTime? = null,
    var period: Int? = null,
    var address: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var carModel: Model? = null,
    var deliveryPrice: String = "0",
    var carId: String? = null,
    var packageId: String? = null,
    var deliveryType: DeliveryType = DeliveryType.DELIVERY,
    var casco: FeatureItem? = null,
    var fullTank: FeatureItem? = null,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // Joda DateTime goes through Java serialization, and a null date comes back as null
            // without needing a flag.
            writeSerializable(start_date_format)
            writeSerializable(end_date_format)
            // Inside apply, writeInt still resolves to dest because Int has no such member. apply
            // returns the non-null value, so the elvis branch runs only when period is null.
            period?.apply {
                writeInt(1)
                writeInt(period!!)
            } ?: writeInt(0)
            writeString(address)
            latitude?.apply {
                writeInt(1)
                writeDouble(latitude!!)
            } ?: writeInt(0)
            longitude?.apply {
                writeInt(1)
                writeDouble(longitude!!)
            } ?: writeInt(0)
            // Here writeToParcel resolves to the nested object's own method, so its fields follow
            // the flag inline in the same parcel.
            carModel?.apply {
                writeInt(1)
                writeToParcel(dest, flags)
            } ?: writeInt(0)
            writeString(deliveryPrice)
            writeString(carId)
            writeString(packageId)
            // The enum is stored by constant name and restored with valueOf, so renaming a
            // constant breaks reading older parcels.
            writeString(deliveryType.name)
            casco?.apply {
                writeInt(1)
                writeToParcel(dest, flags)
            } ?: writeInt(0)
            fullTank?.apply {
                writeInt(1)
                writeToParcel(dest, flags)
            } ?: writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SendData> {
            // Arguments are evaluated top to bottom, mirroring the write order. For example, a 0
            // read for period yields null and moves straight on to address.
            override fun createFromParcel(source: Parcel): SendData = SendData(
                start_date_format = source.readSerializable() as DateTime?,
                end_date_format = source.readSerializable() as DateTime?,
                period = if (source.readInt() == 0) null else source.readInt(),
                address = source.readString(),
                latitude = if (source.readInt() == 0) null else source.readDouble(),
                longitude = if (source.readInt() == 0) null else source.readDouble(),
                carModel = if (source.readInt() == 0) null else Model.CREATOR.createFromParcel(source),
                deliveryPrice = source.readString()!!,
                carId = source.readString(),
                packageId = source.readString(),
                deliveryType = DeliveryType.valueOf(source.readString()!!),
                casco = if (source.readInt() == 0) null else FeatureItem.CREATOR.createFromParcel(source),
                fullTank = if (source.readInt() == 0) null else FeatureItem.CREATOR.createFromParcel(source)
            )

            override fun newArray(size: Int): Array<SendData?> = arrayOfNulls(size)
        }
    }
}
