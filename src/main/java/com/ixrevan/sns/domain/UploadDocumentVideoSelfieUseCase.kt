/*
 * Uploads one recorded selfie video for the applicant and returns it as a single-element list. The
 * media type is the first sub type the applicant has for the document's type, and the same value
 * is used as the file name. The spoken phrase goes in a request header.
 */
package com.ixrevan.sns.domain

import provider.ApplicantIdProvider
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.toHeaderValue
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.getIdDocTypes
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.data.source.applicant.ApplicantRepository
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import docs.IdDocType
import java.io.File

internal class UploadDocumentVideoSelfieUseCase(
    commonDataSource: CommonDataSource,
    applicantRepository: ApplicantRepository,
    idProvider: ApplicantIdProvider,
) : UploadBaseDocumentDataUseCase<UploadDocumentVideoSelfieUseCase.VideoSelfieParams>(
    commonDataSource = commonDataSource,
    applicantRepository = applicantRepository,
    idProvider = idProvider,
) {

    constructor(
        locator: ServiceLocator,
    ) : this(
        commonDataSource = locator.commonDataSource(),
        applicantRepository = locator.applicantRepository(),
        idProvider = locator.applicantIdProvider(),
    )

    override suspend fun upload(params: VideoSelfieParams, applicant: Applicant, country: String): List<RemoteIdDoc> {
        // The id is read from the provider rather than from applicant.id, which the images upload
        // uses. The sub type lookup below still uses the passed applicant.
        val applicantId = idProvider.getApplicantId()

        // Only the first matching doc type counts. If there is no match, or its sub type is null,
        // this is null.
        val docSubType: String? = applicant.getIdDocTypes(params.document.type).firstOrNull()?.subType()

        // Falls back to the default sub type when the applicant has none for this document type
        val mediaType: String = docSubType ?: IdDocType.DEFAULT.subType()

        val phraseHeaders = mapOf("X-Video-Selfie-Phrase" to params.phrase.toHeaderValue())

        val metadata = applicantRepository.uploadDocument(
            id = applicantId,
            country = country,
            file = params.file,
            fileName = mediaType,
            docType = params.document.type,
            mediaType = mediaType,
            headers = phraseHeaders,
        )
        // The single record is wrapped in a list so the result has the same shape as the images
        // upload.
        return listOf(metadata)
    }

    /**
     * No country is passed to the base params.
     */
    class VideoSelfieParams(
        document: Document,
        val file: File,
        val phrase: String
    ) : DocumentParams(
        document = document,
    )
}
