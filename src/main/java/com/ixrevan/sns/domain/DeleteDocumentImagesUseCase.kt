/*
 * Deletes the given images from the current applicant's inspection and echoes the request back as
 * Right on success. The ServiceLocator is kept and queried on each call for the id provider and
 * repository.
 */
package com.ixrevan.sns.domain

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.domain.base.BaseUseCase
import com.ixrevan.sns.core.domain.model.Either

internal class DeleteDocumentImagesUseCase(
    private val serviceLocator: ServiceLocator,
) : BaseUseCase<DeleteDocumentImagesUseCase.Params, DeleteDocumentImagesUseCase.Params>(serviceLocator.commonDataSource()) {

    override suspend fun execute(params: Params): Either<Exception, Params> {
        return try {
            val id = serviceLocator.applicantIdProvider().getApplicantId()
            val applicant = store.getApplicant(id)

            // With a null or empty inspection id nothing is deleted, yet Right(params) is still
            // returned.
            if (!applicant.inspectionId.isNullOrEmpty()) {
                params.imageIds.forEach {
                    // Each id is parsed with toInt, so "12a" throws, and deletions already made
                    // stay done.
                    serviceLocator.applicantRepository().deleteImage(applicant.inspectionId, it.toInt())
                }
            }
            Either.Right(params)
        } catch (e: Exception) {
            Either.Left(handleError(e))
        }
    }

    data class Params(val imageIds: List<String>)
}
