// Stand-in for the identity-verification SDK's wire models (com.ixrevan.sns.core.data.model.remote),
// whose core module is not in the tree: the bodies and answers of ApplicantApi's calls.
package com.ixrevan.sns.core.data.model.remote

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Metavalue(
    @SerializedName("key") val key: String,
    @SerializedName("value") val value: String?,
) : Parcelable

data class Metadata(
    @SerializedName("email") val email: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("metadata") val metadata: List<Metavalue>? = null,
)

data class MRTDData(@SerializedName("data") val data: Map<String, String?>)

data class RemoteIdDoc(
    @SerializedName("idDocType") val idDocType: String?,
    @SerializedName("idDocSubType") val idDocSubType: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("firstName") val firstName: String?,
    @SerializedName("lastName") val lastName: String?,
    @SerializedName("number") val number: String?,
    @SerializedName("imageId") var imageId: String?,
)
