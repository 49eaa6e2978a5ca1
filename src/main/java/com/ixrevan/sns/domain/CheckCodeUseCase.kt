/*
 * Checks a verification code for the current applicant and returns the repository's response
 * wrapped in an Either. The ServiceLocator constructor resolves the three dependencies, and
 * execute reads the applicant id before calling checkCode with the params. Any exception from
 * either step comes back as Left unchanged.
 */
package com.ixrevan.sns.domain

import provider.ApplicantIdProvider
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.source.applicant.ApplicantRepository
import com.ixrevan.sns.core.data.source.applicant.remote.RequestCodeResponse
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import com.ixrevan.sns.core.domain.base.BaseUseCase
import com.ixrevan.sns.core.domain.model.Either

internal class CheckCodeUseCase(
    commonDataSource: CommonDataSource,
    private val idProvider: ApplicantIdProvider,
    private val applicantRepository: ApplicantRepository,
) : BaseUseCase<CheckCodeUseCase.Params, RequestCodeResponse>(commonDataSource) {

    /**
     * Resolves every dependency from the locator so callers need only pass the ServiceLocator.
     */
    constructor(serviceLocator: ServiceLocator) : this(
        commonDataSource = serviceLocator.commonDataSource(),
        idProvider = serviceLocator.applicantIdProvider(),
        applicantRepository = serviceLocator.applicantRepository()
    )

    override suspend fun execute(params: Params): Either<Exception, RequestCodeResponse> {
        return try {
            val id = idProvider.getApplicantId()
            Either.Right(
                applicantRepository.checkCode(
                    id = id,
                    verificationId = params.verificationId,
                    code = params.code
                )
            )
        } catch (e: Exception) {
            // The exception is returned as-is, without the handleError call the other use cases
            // make.
            Either.Left(e)
        }
    }

    /**
     * verificationId and code are forwarded unchanged to checkCode.
     */
    data class Params(
        val verificationId: String,
        val code: String,
    )
}
