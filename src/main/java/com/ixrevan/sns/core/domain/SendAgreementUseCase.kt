/*
 * Records an applicant's agreement: the common data source is asked to send it only when needed,
 * and the resulting applicant comes back as Right, or the handled exception as Left.
 */
package com.ixrevan.sns.core.domain

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import com.ixrevan.sns.core.domain.base.BaseUseCase
import com.ixrevan.sns.core.domain.model.Either

internal class SendAgreementUseCase(store: CommonDataSource) :
    BaseUseCase<SendAgreementUseCase.Params, Applicant>(store) {

    constructor(locator: ServiceLocator) : this(locator.commonDataSource())

    override suspend fun execute(params: Params): Either<Exception, Applicant> {
        return try {
            // Only send the agreement if the applicant has none yet
            val applicant = when (params.applicant.agreement) {
                // The result is the applicant the data source returns, not the instance passed in.
                null -> store.sendAgreement(params.applicant, params.agreement)
                else -> params.applicant
            }
            Either.Right(applicant)
        } catch (e: Exception) {
            Either.Left(handleError(e))
        }
    }

    class Params(val applicant: Applicant, val agreement: Agreement)

}
