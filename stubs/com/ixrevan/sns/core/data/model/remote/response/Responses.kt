// Stand-in for the identity-verification SDK's response models
// (com.ixrevan.sns.core.data.model.remote.response), whose core module is not in the tree.
package com.ixrevan.sns.core.data.model.remote.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.RequiredIdDocs
import com.ixrevan.sns.core.data.model.remote.Metavalue
import kotlinx.parcelize.Parcelize

class ListApplicantsResponse {
    class Data {
        data class Item(
            @SerializedName("id") val id: String,
            @SerializedName("lang") val lang: String? = null,
            @SerializedName("country") val country: String? = null,
            @SerializedName("inspectionId") val inspectionId: String? = null,
            @SerializedName("info") val info: Info? = null,
            @SerializedName("review") val review: Review? = null,
            @SerializedName("metadata") val metadata: List<Metavalue>? = null,
            @SerializedName("agreement") val agreement: Agreement? = null,
            @SerializedName("email") val email: String? = null,
            @SerializedName("phone") val phone: String? = null,
            @SerializedName("requiredIdDocs") val requiredIdDocs: RequiredIdDocs? = null,
        )

        @Parcelize
        data class Info(
            @SerializedName("firstName") val firstName: String? = null,
            @SerializedName("lastName") val lastName: String? = null,
            @SerializedName("middleName") val middleName: String? = null,
            @SerializedName("legalName") val legalName: String? = null,
            @SerializedName("gender") val gender: String? = null,
            @SerializedName("dob") val dob: String? = null,
            @SerializedName("placeOfBirth") val placeOfBirth: String? = null,
            @SerializedName("countryOfBirth") val countryOfBirth: String? = null,
            @SerializedName("stateOfBirth") val stateOfBirth: String? = null,
            @SerializedName("nationality") val nationality: String? = null,
            @SerializedName("country") val country: String? = null,
            @SerializedName("addresses") val addresses: List<Map<String, String>>? = null,
        ) : Parcelable

        @Parcelize
        data class Review(
            @SerializedName("reviewStatus") val reviewStatus: String? = null,
            @SerializedName("reviewResult") val reviewResult: ReviewResult? = null,
            @SerializedName("antifraud") val antifraud: Antifraud? = null,
        ) : Parcelable

        @Parcelize
        data class ReviewResult(
            @SerializedName("reviewAnswer") val reviewAnswer: String? = null,
            @SerializedName("actionId") val actionId: String? = null,
        ) : Parcelable

        @Parcelize
        data class Antifraud(@SerializedName("reason") val reason: String? = null) : Parcelable
    }
}

/** Required document type to its status (null while nothing is uploaded). */
class RequiredDocsResponse : HashMap<String, RequiredDocsResponse.DocStatus?>() {
    data class DocStatus(
        @SerializedName("country") val country: String? = null,
        @SerializedName("reviewResult") val reviewResult: DocReview? = null,
        @SerializedName("imageIds") val imageIds: List<Int>? = null,
    )

    data class DocReview(
        @SerializedName("reviewAnswer") val reviewAnswer: String? = null,
        @SerializedName("moderationComment") val moderationComment: String? = null,
    )
}

/** The backend's error body. */
data class ApiErrorResponse(
    @SerializedName("description") val description: String? = null,
    @SerializedName("code") val code: Int? = null,
    @SerializedName("correlationId") val correlationId: String? = null,
    @SerializedName("errorCode") val errorCode: Int? = null,
    @SerializedName("errorName") val errorName: String? = null,
)
