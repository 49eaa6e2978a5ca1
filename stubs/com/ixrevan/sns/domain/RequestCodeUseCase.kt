// Stand-in for the identity-verification SDK's code request use case (com.ixrevan.sns.domain; its
// source is not in the tree), shaped like the tree's CheckCodeUseCase: asks the backend to send a
// one-time code to the applicant's e-mail or phone.
package com.ixrevan.sns.domain

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.source.applicant.ApplicantRepository
import com.ixrevan.sns.core.data.source.applicant.remote.RequestCode
import com.ixrevan.sns.core.data.source.applicant.remote.RequestCodeResponse
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import com.ixrevan.sns.core.domain.base.BaseUseCase
import com.ixrevan.sns.core.domain.model.Either
import provider.ApplicantIdProvider

internal class RequestCodeUseCase(
    commonDataSource: CommonDataSource,
    private val idProvider: ApplicantIdProvider,
    private val applicantRepository: ApplicantRepository,
) : BaseUseCase<RequestCodeUseCase.Params, RequestCodeResponse>(commonDataSource) {

    constructor(serviceLocator: ServiceLocator) : this(
        serviceLocator.commonDataSource(),
        serviceLocator.applicantIdProvider(),
        serviceLocator.applicantRepository(),
    )

    override suspend fun execute(params: Params): Either<Exception, RequestCodeResponse> {
        return try {
            val id = idProvider.getApplicantId()
            Either.Right(applicantRepository.requestCode(id, RequestCode(params.identifierType, params.identifier)))
        } catch (e: Exception) {
            Either.Left(e)
        }
    }

    data class Params(val identifierType: String, val identifier: String)
}
