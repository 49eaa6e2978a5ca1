/*
 * Loads the app configuration from the common data source for a flow name fixed when the use case
 * is built, returning it as Right, or the handled exception as Left.
 */
package com.ixrevan.sns.core.domain

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import com.ixrevan.sns.core.domain.base.BaseUseCase
import com.ixrevan.sns.core.domain.model.Either

internal class GetConfigUseCase(
    store: CommonDataSource,
    private val flowName: String?
) : BaseUseCase<GetConfigUseCase.Params, AppConfig>(store) {

    constructor(locator: ServiceLocator) : this(locator.commonDataSource(), locator.settings().flowName)

    override suspend fun execute(params: Params): Either<Exception, AppConfig> {
        return try {
            Either.Right(store.getConfig(flowName))
        } catch (e: Exception) {
            Either.Left(handleError(e))
        }
    }

    /**
     * Empty because the result depends only on the constructor's flow name.
     */
    class Params
}
