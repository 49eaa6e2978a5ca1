/*
 * Fetches the localized strings for one language from the common data source and returns them as a
 * string-to-string map, or the handled exception as Left.
 */
package com.ixrevan.sns.core.domain

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import com.ixrevan.sns.core.domain.base.BaseUseCase
import com.ixrevan.sns.core.domain.model.Either

internal class GetStringResourcesUseCase(
    store: CommonDataSource,
    private val language: String
) : BaseUseCase<GetStringResourcesUseCase.Params, Map<String, String>>(store) {

    /**
     * Only the language part of the settings locale is used, so a locale of en_GB requests "en".
     */
    constructor(locator: ServiceLocator) : this(locator.commonDataSource(), locator.settings().locale.language)

    override suspend fun execute(params: Params): Either<Exception, Map<String, String>> {
        return try {
            // Keep only entries whose values are strings
            Either.Right(store.getStrings(language).filterValues { it is String } as Map<String, String>)
        } catch (e: Exception) {
            Either.Left(handleError(e))
        }
    }

    class Params
}
