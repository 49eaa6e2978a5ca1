/*
 * Declares a Retrofit service for applicant resources, where each suspend method maps to one HTTP
 * call whose path placeholders are filled from its @Path arguments and whose body is serialized by
 * the converter the Retrofit instance was built with. Most methods return the decoded body
 * directly, so a non-2xx reply surfaces as an exception in the calling coroutine. uploadIdDoc
 * returns a Response instead, so its caller reads the status code and error body itself.
 * deleteInspectionImage returns nothing and only signals failure by throwing.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import com.ixrevan.sns.core.data.model.remote.MRTDData
import com.ixrevan.sns.core.data.model.remote.Metadata
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.data.model.remote.response.ListApplicantsResponse
import com.ixrevan.sns.core.data.model.remote.response.RequiredDocsResponse

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

interface ApplicantApi {

    @GET("resources/applicants/{applicantId}/requiredIdDocsStatus")
    suspend fun getRequiredDocsStatus(@Path("applicantId") id: String): RequiredDocsResponse

    /**
     * Builds a multipart request from the file part as given plus a part named metadata, adds the
     * headers per call, and leaves a null idDocSetType out of the query string.
     */
    @Multipart
    @POST("/resources/applicants/{applicantId}/info/idDoc")
    suspend fun uploadIdDoc(
        @Path("applicantId") id: String,
        @Part part: MultipartBody.Part,
        @Part("metadata") metadata: RequestBody,
        @HeaderMap headers: Map<String, @JvmSuppressWildcards String>,
        @Query("idDocSetType") type: String? = null,
    ): Response<RemoteIdDoc>

    /**
     * createApplicant and submitQuestionnaire PATCH the same path and differ only in body and
     * response type. unsetFields has no default here, so callers must pass it, and a null adds no
     * query parameter.
     */
    @PATCH("/resources/applicants")
    suspend fun createApplicant(
        @Body body: Metadata,
        @Query("unsetFields") unsetFields: String?
    ): ListApplicantsResponse.Data.Item

    @PATCH("/resources/applicants/{applicantId}/fixedInfo")
    suspend fun updateFixedInfo(
        @Path("applicantId") id: String,
        @Body body: RequestBody,
        @Query("unsetFields") unsetFields: String? = null,
    ): ListApplicantsResponse.Data.Info

    @POST("/resources/applicants/{applicantId}/info/mrtd")
    suspend fun submitMrtdInfo(
        @Path("applicantId") id: String,
        @Body body: MRTDData,
    ): BasicResponse

    @PATCH("/resources/applicants")
    suspend fun submitQuestionnaire(@Body body: QuestionnaireSubmitModel): QuestionnaireResponse

    @GET("/resources/questionnaires/-;id={questionnaireId}/one")
    suspend fun getQuestionnaire(@Path("questionnaireId") questionnaireId: String): QuestionnaireResponse

    @POST("resources/applicants/{applicantId}/identifierConfirmation/-/request")
    suspend fun requestIdentifierCode(@Path("applicantId") id: String, @Body body: RequestCode): RequestCodeResponse

    /**
     * The verificationId placeholder takes the transactionId argument, while the code travels as a
     * query parameter rather than in a body.
     */
    @POST("resources/applicants/{applicantId}/identifierConfirmation/{verificationId}/verify")
    suspend fun verifyCode(
        @Path("applicantId") id: String,
        @Path("verificationId") transactionId: String,
        @Query("code") code: String
    ): RequestCodeResponse

    @POST("/resources/applicants/{applicantId}/review/status/pending")
    suspend fun getPendingReview(@Path("applicantId") id: String): ListApplicantsResponse.Data.Review

    @DELETE("/resources/inspections/{inspectionId}/resources/{imageId}")
    suspend fun deleteInspectionImage(@Path("inspectionId") inspectionId: String, @Path("imageId") id: Int)

}
