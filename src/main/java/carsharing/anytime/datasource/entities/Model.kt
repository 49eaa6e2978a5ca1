/*
 * Describes a car model that can be passed between Android components either by Java serialization
 * or as a Parcel. writeToParcel and createFromParcel must keep the same field order: id, name,
 * engine power, full name, image, availability, optional price, then optional photos. Each
 * optional value is preceded by an int presence marker. The nested Image, Thumbnail and Standard
 * types write only their own fields, so each one's position in the parcel depends on where the
 * enclosing writer places it.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Model(
    val _id: String,
    val name: String,
    val engine_power: Double,
    val name_full: String,
    val image: Image,
    var available: Boolean,
    val pricePerKm: Int?,
    val photos: List<Thumbnail>?
): Serializable, Parcelable {

    /**
     * Writes the thumbnail url and then the top-view url with no marker between them, so the
     * reader has to decode them in that same order.
     */
    data class Image(val thumbnail: Thumbnail, val topView: Standard): Serializable, Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            thumbnail.writeToParcel(parcel, flags)
            topView.writeToParcel(parcel, flags)
        }

        companion object CREATOR : Parcelable.Creator<Image> {
            override fun createFromParcel(parcel: Parcel): Image {
                // Thumbnail and Standard each read one string, so swapping these two calls would
                // silently swap the two urls.
                return Image(Thumbnail.CREATOR.createFromParcel(parcel),  Standard.CREATOR.createFromParcel(parcel,))
            }

            override fun newArray(size: Int): Array<Image?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Thumbnail(val url: String): Serializable, Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
        }

        companion object CREATOR : Parcelable.Creator<Thumbnail> {
            override fun createFromParcel(parcel: Parcel): Thumbnail {
                // The `!!` throws if a null string was written; `url` is non-null, so
                // writeToParcel writes a string here.
                return Thumbnail(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Thumbnail?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Standard(val url: String): Serializable, Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
        }

        companion object CREATOR : Parcelable.Creator<Standard> {
            override fun createFromParcel(parcel: Parcel): Standard {
                return Standard(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Standard?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(name)
        parcel.writeDouble(engine_power)
        parcel.writeString(name_full)
        image.writeToParcel(parcel, flags)
        // Stored as 1 or 0; on reading, any nonzero value counts as true.
        parcel.writeInt(if (available) 1 else 0)
        // For example, a price of 250 writes 1 and then 250, while null writes only 0, so the
        // value is read only after a nonzero marker.
        if (pricePerKm == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(pricePerKm)
        }
        if (photos == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // For example, two photos write 1, then 2, then url1 and url2; an empty list writes 1
            // and 0, which keeps it distinct from null.
            parcel.writeInt(photos.size)
            photos.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<Model> {
        /**
         * Kotlin evaluates the arguments left to right, so the parcel is consumed in
         * constructor-parameter order, which matches writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): Model {
            return Model(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readString()!!,
                Image.CREATOR.createFromParcel(parcel),
                parcel.readInt().let { it != 0},
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                if (parcel.readInt() != 0) {
                    // This size is the count written after the presence marker, and it sets both
                    // the list's capacity and the number of thumbnails read.
                    parcel.readInt().let { size ->
                        val list = ArrayList<Thumbnail>(size)
                        for (i in 0 until size) {
                            list.add(Thumbnail.CREATOR.createFromParcel(parcel))
                        }
                        list
                    }
                } else null
            )
        }

        override fun newArray(size: Int): Array<Model?> {
            return arrayOfNulls(size)
        }
    }
}
