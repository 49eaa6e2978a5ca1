// Stand-in for the identity-verification SDK's countries use case and its result
// (com.ixrevan.sns.core.domain; its core module is not in the tree): the countries of the SDK config
// and the country the device is in.
package com.ixrevan.sns.core.domain

import android.os.Parcelable
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import kotlinx.parcelize.Parcelize

@Parcelize
data class CountryResultData(val countries: Map<String, String>?, val currentCountryCode: String?) : Parcelable

internal class CountriesUseCase(private val store: CommonDataSource, private val flowName: String?) {

    constructor(locator: ServiceLocator) : this(locator.commonDataSource(), locator.settings().flowName)

    suspend operator fun invoke(params: Unit): CountryResultData =
        CountryResultData(store.getConfig(flowName).countries, store.getLocale().country.takeIf { it.isNotEmpty() })
}
