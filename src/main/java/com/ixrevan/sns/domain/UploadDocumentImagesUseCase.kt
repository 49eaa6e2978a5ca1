/*
 * Uploads each picked image of an identity document for an applicant and returns the remote
 * records in the order the images were picked. The second constructor takes the same three
 * dependencies from the service locator. The params carry the document, an optional country and
 * the picked files.
 */
package com.ixrevan.sns.domain

import provider.ApplicantIdProvider
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentPickerResult
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.data.source.applicant.ApplicantRepository
import com.ixrevan.sns.core.data.source.common.CommonDataSource

internal class UploadDocumentImagesUseCase(
    commonDataSource: CommonDataSource,
    applicantRepository: ApplicantRepository,
    idProvider: ApplicantIdProvider,
) : UploadBaseDocumentDataUseCase<UploadDocumentImagesUseCase.ImagesParams>(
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

    override suspend fun upload(params: ImagesParams, applicant: Applicant, country: String): List<RemoteIdDoc> {
        // map runs the uploads one after another in this coroutine. An empty picker list returns
        // an empty list and sends no request, and a failing upload stops the uploads that follow
        // it.
        return params.pickerResults.map {
            applicantRepository.uploadDocument(
                id = applicant.id,
                country = country,
                file = it.file,
                fileName = it.name,
                mediaType = it.side,
                docType = params.document.type,
            )
        }
    }


    internal class ImagesParams(
        document: Document,
        country: String?,
        val pickerResults: List<DocumentPickerResult>,
    ) : DocumentParams(
        document = document,
        country = country,
    )
}
