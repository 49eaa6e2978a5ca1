// Stand-in for the identity-verification SDK's applicant repository (its core module is not in the
// tree): the applicant's documents, review, data and code checks, each through ApplicantApi.
package com.ixrevan.sns.core.data.source.applicant

import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.remote.Metadata
import com.ixrevan.sns.core.data.model.remote.Metavalue
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.data.model.remote.response.ListApplicantsResponse
import com.ixrevan.sns.core.data.source.applicant.remote.ApplicantApi
import com.ixrevan.sns.core.data.source.applicant.remote.RequestCode
import com.ixrevan.sns.core.data.source.applicant.remote.RequestCodeResponse
import com.ixrevan.sns.core.data.source.common.CommonDataSourceImpl
import com.ixrevan.sns.core.data.source.common.toApplicant
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

interface ApplicantRepository {
    suspend fun getDocuments(id: String, forceUpdate: Boolean = false): List<Document>
    suspend fun requestReview(id: String): ListApplicantsResponse.Data.Review
    suspend fun updateApplicant(id: String, fields: Map<String, Any>, unsetFields: List<String>?): ListApplicantsResponse.Data.Info
    suspend fun updateApplicantCoreFields(
        id: String,
        email: String?,
        phone: String?,
        metadata: List<Metavalue>,
        unsetCoreFields: List<String>?,
    ): Applicant
    suspend fun requestCode(id: String, request: RequestCode): RequestCodeResponse
    suspend fun checkCode(id: String, verificationId: String, code: String): RequestCodeResponse
    suspend fun deleteImage(inspectionId: String, imageId: Int)
    suspend fun uploadDocument(
        id: String,
        file: File,
        fileName: String,
        docType: DocumentType? = null,
        headers: Map<String, String> = emptyMap(),
        country: String? = null,
        mediaType: String? = null,
    ): RemoteIdDoc
}

internal class ApplicantRepositoryImpl(
    private val api: ApplicantApi,
    private val store: CommonDataSourceImpl,
) : ApplicantRepository {

    private val json = "application/json".toMediaType()

    override suspend fun getDocuments(id: String, forceUpdate: Boolean): List<Document> =
        api.getRequiredDocsStatus(id).map { (type, status) ->
            Document(
                type = DocumentType(type),
                country = status?.country,
                result = status?.let {
                    Document.Result(it.reviewResult?.reviewAnswer, Document.Review(it.reviewResult?.moderationComment), it.imageIds)
                },
            )
        }

    override suspend fun requestReview(id: String) = api.getPendingReview(id)

    override suspend fun updateApplicant(id: String, fields: Map<String, Any>, unsetFields: List<String>?) =
        api.updateFixedInfo(id, store.gson.toJson(fields).toRequestBody(json), unsetFields?.joinToString(","))

    override suspend fun updateApplicantCoreFields(
        id: String,
        email: String?,
        phone: String?,
        metadata: List<Metavalue>,
        unsetCoreFields: List<String>?,
    ): Applicant = api.createApplicant(Metadata(email, phone, metadata), unsetCoreFields?.joinToString(","))
        .toApplicant().also { store.cache(it) }

    override suspend fun requestCode(id: String, request: RequestCode) = api.requestIdentifierCode(id, request)

    override suspend fun checkCode(id: String, verificationId: String, code: String) =
        api.verifyCode(id, verificationId, code)

    override suspend fun deleteImage(inspectionId: String, imageId: Int) =
        api.deleteInspectionImage(inspectionId, imageId)

    override suspend fun uploadDocument(
        id: String,
        file: File,
        fileName: String,
        docType: DocumentType?,
        headers: Map<String, String>,
        country: String?,
        mediaType: String?,
    ): RemoteIdDoc {
        val part = MultipartBody.Part.createFormData("content", fileName, file.asRequestBody())
        val metadata = store.gson.toJson(mapOf("idDocType" to docType?.type, "country" to country, "idDocSubType" to mediaType)).toRequestBody(json)
        val response = api.uploadIdDoc(id, part, metadata, headers)
        return response.body() ?: throw retrofit2.HttpException(response)
    }
}
