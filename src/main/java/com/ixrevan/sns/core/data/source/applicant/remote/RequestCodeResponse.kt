/*
 * Holds the server's reply to both the identifier code request and the verify call, and lets it
 * travel between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * walk the fields in the same order, because a Parcel carries no field names. Adding, removing or
 * reordering a field on one side shifts every later read.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RequestCodeResponse (
    @SerializedName("id") val id: String?,
    @SerializedName("createdAt") val createdAt: String?,
    @SerializedName("identifier") val identifier: String?,
    @SerializedName("identifierType") val identifierType: String?,
    @SerializedName("targetType") val targetType: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("targetId") val targetId: String?,
    @SerializedName("verificationCodeLength") val verificationCodeLength: Int?,
    @SerializedName("timeToResendInSec") val timeToResendInSec: Long?
) : Parcelable {

    // Nullable numbers are stored as a presence flag followed by the value
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
    )

    /**
     * The seven strings go first, in constructor order, and writeString carries null as null, so
     * they need no presence flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(createdAt)
        parcel.writeString(identifier)
        parcel.writeString(identifierType)
        parcel.writeString(targetType)
        parcel.writeString(status)
        parcel.writeString(targetId)
        // For example, a length of 6 writes 1 then 6, while null writes only 0, so the reader
        // stops after the flag and the next flag lines up.
        if (verificationCodeLength != null) {
            parcel.writeInt(1)
            parcel.writeInt(verificationCodeLength)
        } else {
            parcel.writeInt(0)
        }
        if (timeToResendInSec != null) {
            parcel.writeInt(1)
            parcel.writeLong(timeToResendInSec)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Zero means no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field, which the Parcelable
     * machinery looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<RequestCodeResponse> {
        override fun createFromParcel(parcel: Parcel): RequestCodeResponse {
            return RequestCodeResponse(parcel)
        }

        override fun newArray(size: Int): Array<RequestCodeResponse?> {
            return arrayOfNulls(size)
        }
    }
}
