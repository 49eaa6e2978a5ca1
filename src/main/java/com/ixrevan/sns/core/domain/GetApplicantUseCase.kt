/*
 * Loads the current applicant in two steps: the injected provider supplies the applicant id, then
 * the common data source loads that applicant, with the caller's forceRefresh flag passed through.
 * An exception from either step is passed through handleError and returned as Left.
 */
package com.ixrevan.sns.core.domain

import provider.ApplicantIdProvider
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import com.ixrevan.sns.core.domain.base.BaseUseCase
import com.ixrevan.sns.core.domain.model.Either

internal class GetApplicantUseCase(
    store: CommonDataSource,
    private val applicantIdProvider: ApplicantIdProvider
) : BaseUseCase<GetApplicantUseCase.Params, Applicant>(store) {

    constructor(locator: ServiceLocator) : this(locator.commonDataSource(), locator.applicantIdProvider())

    override suspend fun execute(params: Params): Either<Exception, Applicant> {
        return try {
            // The id is read on each execution rather than once at construction.
            val applicantId = applicantIdProvider.getApplicantId()
            Either.Right(store.getApplicant(applicantId, params.forceRefresh))
        } catch (e: Exception) {
            Either.Left(handleError(e))
        }
    }

    /**
     * Defaults to false, so a plain Params() passes false to getApplicant.
     */
    class Params(val forceRefresh: Boolean = false)

}
