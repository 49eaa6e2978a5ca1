/*
 * Fetches the agreement from the common data source and returns it as Right, while any exception
 * thrown on the way is passed through handleError and returned as Left.
 */
package com.ixrevan.sns.core.domain

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import com.ixrevan.sns.core.domain.base.BaseUseCase
import com.ixrevan.sns.core.domain.model.Either

internal class GetAgreementUseCase(store: CommonDataSource) :
    BaseUseCase<GetAgreementUseCase.Params, Agreement>(store) {

    constructor(locator: ServiceLocator) : this(locator.commonDataSource())

    override suspend fun execute(params: Params): Either<Exception, Agreement> {
        return try {
            Either.Right(store.getAgreement())
        } catch (e: Exception) {
            Either.Left(handleError(e))
        }
    }

    /**
     * Holds no data, because the agreement is fetched the same way on every call.
     */
    class Params

}
