package com.ixrevan.sns.core.data.source.applicant.remote

import com.ixrevan.sns.core.data.model.remote.MRTDData
import com.ixrevan.sns.core.data.model.remote.Metadata
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.data.model.remote.response.ListApplicantsResponse
import com.ixrevan.sns.core.data.model.remote.response.RequiredDocsResponse

import retrofit2.http.Body as a_2
import retrofit2.http.DELETE as b_2
import retrofit2.http.GET as f_2
import retrofit2.http.HeaderMap as j_2
import retrofit2.http.Multipart as l_2
import retrofit2.http.PATCH as n_2
import retrofit2.http.POST as o_2
import retrofit2.http.Part as q_2
import retrofit2.http.Path as s_2
import retrofit2.http.Query as t_2

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

interface ApplicantApi {

    @f_2("resources/applicants/{applicantId}/requiredIdDocsStatus")
    suspend fun getRequiredDocsStatus(@s_2("applicantId") id: String): RequiredDocsResponse

    @l_2
    @o_2("/resources/applicants/{applicantId}/info/idDoc")
    suspend fun uploadIdDoc(
        @s_2("applicantId") id: String,
        @q_2 part: MultipartBody.Part,
        @q_2("metadata") metadata: RequestBody,
        @j_2 headers: Map<String, @JvmSuppressWildcards String>,
        @t_2("idDocSetType") type: String? = null,
    ): Response<RemoteIdDoc>

    /**
     * Same path as submitQuestionnaire; only the body and return types differ.
     */
    @n_2("/resources/applicants")
    suspend fun createApplicant(
        @a_2 body: Metadata,
        @t_2("unsetFields") unsetFields: String?
    ): ListApplicantsResponse.Data.Item

    @n_2("/resources/applicants/{applicantId}/fixedInfo")
    suspend fun updateFixedInfo(
        @s_2("applicantId") id: String,
        @a_2 body: RequestBody,
        @t_2("unsetFields") unsetFields: String? = null,
    ): ListApplicantsResponse.Data.Info

    @o_2("/resources/applicants/{applicantId}/info/mrtd")
    suspend fun submitMrtdInfo(
        @s_2("applicantId") id: String,
        @a_2 body: MRTDData,
    ): BasicResponse

    @n_2("/resources/applicants")
    suspend fun submitQuestionnaire(@a_2 body: QuestionnaireSubmitModel): QuestionnaireResponse

    /**
     * The id is substituted inside a path segment that also holds "-;id=". The literal parts must
     * be kept as written.
     */
    @f_2("/resources/questionnaires/-;id={questionnaireId}/one")
    suspend fun getQuestionnaire(@s_2("questionnaireId") questionnaireId: String): QuestionnaireResponse

    @o_2("resources/applicants/{applicantId}/identifierConfirmation/-/request")
    suspend fun requestIdentifierCode(@s_2("applicantId") id: String, @a_2 body: RequestCode): RequestCodeResponse

    /**
     * The path placeholder is named verificationId, but it is bound to the transactionId
     * parameter. Renaming the parameter is harmless; renaming the placeholder name is not.
     */
    @o_2("resources/applicants/{applicantId}/identifierConfirmation/{verificationId}/verify")
    suspend fun verifyCode(
        @s_2("applicantId") id: String,
        @s_2("verificationId") transactionId: String,
        @t_2("code") code: String
    ): RequestCodeResponse

    @o_2("/resources/applicants/{applicantId}/review/status/pending")
    suspend fun getPendingReview(@s_2("applicantId") id: String): ListApplicantsResponse.Data.Review

    /**
     * The image id is an Int and is turned into text when placed in the path.
     */
    @b_2("/resources/inspections/{inspectionId}/resources/{imageId}")
    suspend fun deleteInspectionImage(@s_2("inspectionId") inspectionId: String, @s_2("imageId") id: Int)

}
