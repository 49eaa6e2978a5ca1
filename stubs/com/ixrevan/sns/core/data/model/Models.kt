// Stand-in for the identity-verification SDK's data model (com.ixrevan.sns.core.data.model), whose
// core module is not in the tree: the applicant, its documents, the SDK states and exceptions and
// the error screens' payloads, with the members the SNS files read.
package com.ixrevan.sns.core.data.model

import android.os.Parcelable
import com.ixrevan.sns.core.data.model.remote.Metavalue
import com.ixrevan.sns.core.data.model.remote.response.ListApplicantsResponse
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Agreement(val items: List<String> = emptyList(), val acceptedAt: String? = null) : Parcelable

@Parcelize
data class AppConfig(
    val flowName: String? = null,
    val countries: Map<String, String> = emptyMap(),
    val genders: Map<String, String> = emptyMap(),
    val phoneMasks: Map<String, PhoneMask> = emptyMap(),
) : Parcelable

/** A country's phone format: its dialing code and mask. */
@Parcelize
data class PhoneMask(val countryCode: Int? = null, val mask: String? = null) : Parcelable

enum class ReviewStatusType(val value: String) {
    Init("init"), Pending("pending"), Prechecked("prechecked"), Queued("queued"),
    Completed("completed"), OnHold("onHold");

    companion object {
        fun fromString(value: String?) = values().firstOrNull { it.value == value } ?: Init
    }
}

/** The documents the applicant is asked for, and which config values apply. */
@Parcelize
data class RequiredIdDocs(
    val docSets: List<DocSet> = emptyList(),
    val includedKeys: List<String>? = null,
    val excludedKeys: List<String>? = null,
) : Parcelable {
    @Parcelize
    data class DocSet(
        val idDocSetType: String,
        val fields: List<ApplicantDataField.Field>? = null,
        val customFields: List<ApplicantDataField.CustomField>? = null,
        val questionnaireDefId: String? = null,
        val types: List<String>? = null,
    ) : Parcelable
}

enum class FieldName(val value: String) {
    firstName("firstName"), lastName("lastName"), middleName("middleName"), legalName("legalName"),
    gender("gender"), dob("dob"), placeOfBirth("placeOfBirth"), countryOfBirth("countryOfBirth"),
    stateOfBirth("stateOfBirth"), nationality("nationality"), country("country"), state("state"),
    town("town"), street("street"), subStreet("subStreet"), buildingNumber("buildingNumber"),
    flatNumber("flatNumber"), postCode("postCode"), phone("phone"), email("email"),
}

/** A field of the applicant-data form: a standard field or a custom (metadata) one. */
sealed class ApplicantDataField : Parcelable {
    abstract val required: Boolean

    @Parcelize
    data class Field(
        val name: FieldName,
        override val required: Boolean = false,
        val isClearable: Boolean = false,
        val isUnsettable: Boolean = false,
    ) : ApplicantDataField() {
        /** Address parts go into the applicant's address. */
        val isSubmittable: Boolean
            get() = name in listOf(FieldName.country, FieldName.state, FieldName.town, FieldName.street,
                FieldName.subStreet, FieldName.buildingNumber, FieldName.flatNumber, FieldName.postCode)
    }

    @Parcelize
    data class CustomField(val key: String, val label: String, override val required: Boolean = false) : ApplicantDataField() {
        val name: String get() = key
    }
}

enum class ApplicantStatus { None, Submitting, Reviewing, Reviewed, Skip }

@Parcelize
data class Applicant(
    val id: String,
    val lang: String?,
    val country: String?,
    val inspectionId: String?,
    val info: ListApplicantsResponse.Data.Info?,
    var review: ListApplicantsResponse.Data.Review,
    val metadata: List<Metavalue>?,
    val agreement: Agreement?,
    val email: String?,
    val phone: String?,
    val requiredIdDocs: RequiredIdDocs,
) : Parcelable {
    val reviewStatus: ReviewStatusType get() = ReviewStatusType.fromString(review.reviewStatus)

    fun updateReview(review: ListApplicantsResponse.Data.Review) {
        this.review = review
    }
}

@Parcelize
data class DocumentType(val type: String) : Parcelable {
    val isNfc: Boolean get() = type.endsWith("_NFC")

    companion object {
        fun fromString(value: String?) = DocumentType(checkNotNull(value))
    }
}

@Parcelize
data class Document(
    val type: DocumentType,
    val country: String? = null,
    val result: Result? = null,
) : Parcelable {

    @Parcelize
    data class Result(
        val reviewAnswer: String? = null,
        val review: Review? = null,
        val imageIds: List<Int>? = null,
    ) : Parcelable

    @Parcelize
    data class Review(val comment: String? = null) : Parcelable

    val review: Review? get() = result?.review
    val isSubmitted: Boolean get() = result != null
    val isRejected: Boolean get() = result?.reviewAnswer == "RED"
}

sealed class SNSSDKState : Serializable {
    object Initial : SNSSDKState()
    object Ready : SNSSDKState()
    object Pending : SNSSDKState()
    object Approved : SNSSDKState()
    object FinallyRejected : SNSSDKState()

    data class ActionCompleted(val actionId: String, val answer: String?) : SNSSDKState()

    sealed class Failed : SNSSDKState() {
        data class ApplicantNotFound(val exception: Exception) : Failed()
        data class InitialLoadingFailed(val exception: Exception) : Failed()
        data class NetworkError(val exception: Exception) : Failed()
        object Unauthorized : Failed()
        data class Unknown(val exception: Exception) : Failed()
    }
}

sealed class SNSException(message: String?, cause: Throwable?) : Exception(message, cause) {
    class Api(
        val description: String?,
        val code: Int?,
        val correlationId: String?,
        val errorCode: Int? = null,
        val errorName: String? = null,
    ) : SNSException(description, null)

    class Network(cause: Throwable?) : SNSException(cause?.message, cause)

    class Unknown(cause: Throwable? = null) : SNSException(cause?.message, cause)
}

class SNSApplicantNotFoundException(message: String? = null) : Exception(message)

class SNSConfigNotFoundException(message: String? = null) : Exception(message)

class SNSInvalidParametersException(message: String) : Exception(message)

sealed class Error : Serializable {
    abstract val exception: Throwable?

    data class Common(override val exception: Throwable? = null) : Error()
    data class Network(override val exception: Throwable? = null) : Error()
    data class Init(override val exception: Throwable? = null) : Error()
}

/** The side of a two-sided document a photo shows. */
enum class IdentitySide(val value: String) {
    Front("FRONT_SIDE"), Back("BACK_SIDE");

    companion object {
        fun fromString(value: String?): IdentitySide? = values().firstOrNull { it.value == value }
    }
}

/** A picked or taken photo of a document: its file, file name and side. */
data class DocumentPickerResult(val file: java.io.File, val name: String, val side: String?)

/** The id document types the applicant's step of that type allows. */
fun Applicant.getIdDocTypes(type: DocumentType): List<docs.IdDocType> =
    requiredIdDocs.docSets.firstOrNull { it.idDocSetType == type.type }?.types.orEmpty().map { docs.IdDocType(it) }
