/*
 * Shared flow for document uploads: resolve the applicant and a country, delete images already
 * stored for a document of the same type, then hand off to the subclass's upload. Subclasses
 * supply only upload and their DocumentParams type; failures are passed through handleError and
 * returned as Either.Left.
 */
package com.ixrevan.sns.domain

import provider.ApplicantIdProvider
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.data.source.applicant.ApplicantRepository
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import com.ixrevan.sns.core.domain.base.BaseUseCase
import com.ixrevan.sns.core.domain.model.Either

internal abstract class UploadBaseDocumentDataUseCase<P : UploadBaseDocumentDataUseCase.DocumentParams>(
    commonDataSource: CommonDataSource,
    protected val applicantRepository: ApplicantRepository,
    protected val idProvider: ApplicantIdProvider
) : BaseUseCase<P, List<RemoteIdDoc>>(commonDataSource) {

    abstract class DocumentParams(val document: Document, val country: String? = null)

    override suspend fun execute(params: P): Either<Exception, List<RemoteIdDoc>> {
        return try {
            val applicantId = idProvider.getApplicantId()
            val applicant =
                store.getApplicant(applicantId)

            val docs = applicantRepository.getDocuments(applicantId, true)
            // Country falls back in order: params.country, the first fetched document with a
            // non-empty country, the applicant's country, then the literal "ATA".
            val country =
                params.country ?: docs.firstOrNull { !it.country.isNullOrEmpty() }?.country ?: applicant.country ?: "ATA"

            // Images already attached to a document of the same type are removed before the new upload
            val imageIds = docs.firstOrNull { it.type == params.document.type }?.result?.imageIds ?: emptyList()
            // Deletion needs an inspection id; without one the old images are left in place. If a
            // delete throws, upload is skipped.
            if (!applicant.inspectionId.isNullOrEmpty()) {
                imageIds.forEach { applicantRepository.deleteImage(applicant.inspectionId, it) }
            }

            Either.Right(
                upload(params, applicant, country)
            )
        } catch (e: Exception) {
            Either.Left(handleError(e))
        }
    }

    abstract suspend fun upload(params: P, applicant: Applicant, country: String): List<RemoteIdDoc>

}
