/*
 * Loads the current applicant with its documents and updates related state along the way. The
 * applicant's language is synced to the store's locale. Documents are sorted with
 * DocumentComparator, and missing rejection comments on NFC documents are filled. When the
 * applicant is in Init and all documents are submitted, a review is requested and merged into the
 * applicant. The state derived from applicant and documents is then pushed to the store. Failures
 * go through handleError into Left.
 */
package com.ixrevan.sns.domain

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.ReviewStatusType
import com.ixrevan.sns.core.data.source.applicant.ApplicantRepository
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import com.ixrevan.sns.core.domain.base.BaseUseCase
import com.ixrevan.sns.core.domain.model.Either
import provider.ApplicantIdProvider
import documents.DocumentComparator
import documents.toSdkState

internal class GetApplicantDataAndUpdateStatusIfNeededUseCase(
    commonDataSource: CommonDataSource,
    private val applicantRepository: ApplicantRepository,
    private val idProvider: ApplicantIdProvider,
) : BaseUseCase<GetApplicantDataAndUpdateStatusIfNeededUseCase.Params, Pair<Applicant, List<Document>>>(commonDataSource) {

    constructor(serviceLocator: ServiceLocator) : this(
        commonDataSource = serviceLocator.commonDataSource(),
        applicantRepository = serviceLocator.applicantRepository(),
        idProvider = serviceLocator.applicantIdProvider()
    )

    override suspend fun execute(params: Params): Either<Exception, Pair<Applicant, List<Document>>> {
        return try {
            val id = idProvider.getApplicantId()
            // force is passed to both the applicant and document fetches.
            val applicant = store.getApplicant(id, params.force)
            val language = store.getLocale().language
            // The comparison ignores case, so "EN" against "en" triggers no update.
            if (!language.equals(applicant.lang, true)) {
                store.updateApplicantLanguage(applicant.id, language)
            }

            val documents = applicantRepository.getDocuments(
                id,
                forceUpdate = params.force
            ).sortedWith(DocumentComparator(applicant))
                .map { document ->
                    // Rejected NFC documents without a review comment take the reason from the applicant's review
                    if (document.type.isNfc && document.isRejected && document.review?.comment.isNullOrEmpty()) {
                        // Only result.review is rebuilt. When result or its review is null, the
                        // copy still has no review, so the comment stays unset.
                        document.copy(
                            result = document.result?.copy(
                                review = document.result?.review?.copy(
                                    comment = applicant.review.antifraud?.reason
                                )
                            )
                        )
                    } else {
                        document
                    }
                }

            // Applicant still in Init while every document is submitted: request the review status again
            if (applicant.reviewStatus == ReviewStatusType.Init && documents.all { it.isSubmitted }) {
                // An empty document list also passes all(), so this runs for an Init applicant
                // with no documents.
                val appRes = applicantRepository.requestReview(id)
                applicant.updateReview(appRes)
            }
            // A null state leaves the store's state unchanged.
            val sdkState = applicant.toSdkState(documents)
            if (sdkState != null) {
                store.updateState(sdkState)
            }

            Either.Right(applicant to documents)
        } catch (e: Exception) {
            Either.Left(handleError(e))
        }
    }

    /**
     * The default false lets callers use cached data unless they ask for a refresh.
     */
    data class Params(val force: Boolean = false)
}
