/*
 * Backs an email verification screen with two independent actions: requesting a code for an
 * identifier, and loading app config together with the country list. The code request splits its
 * Either into codeResult or errorData. The config load fetches countries first and then the
 * config. It publishes both as one LoadedData only when both succeed, and routes any exception to
 * the inherited result stream.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.source.applicant.remote.RequestCodeResponse
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import com.ixrevan.sns.core.domain.CountriesUseCase
import com.ixrevan.sns.core.domain.CountryResultData
import com.ixrevan.sns.core.domain.model.Either
import com.ixrevan.sns.domain.RequestCodeUseCase
import events.Result
import kotlinx.coroutines.launch
import timber.log.Timber

internal class SNSEmailVerificationViewModel(
    val requestCodeUseCase: RequestCodeUseCase,
    val repository: CommonDataSource,
    val countriesUseCase: CountriesUseCase
) : BaseViewModel() {

    /**
     * Loaded app config together with countries data
     */
    data class LoadedData(val appConfig: AppConfig, val countriesData: CountryResultData)

    /**
     * Only code-request failures arrive here, because getConfig reports its failures through
     * result.
     */
    val errorData = MutableLiveData<Exception>()
    val configData = MutableLiveData<LoadedData>()
    val codeResult = MutableLiveData<RequestCodeResponse>()

    fun sendVerification(identifierType: String, identifier: String) {
        viewModelScope.launch {
            when (val result =
                requestCodeUseCase.execute(
                    RequestCodeUseCase.Params(
                        identifierType,
                        identifier
                    )
                )) {
                is Either.Left -> errorData.value = result.a
                is Either.Right -> codeResult.value = result.b
            }
        }
    }

    /**
     * Load all data
     */
    fun getConfig() {
        viewModelScope.launch {
            try {
                // Countries are awaited before the config call, so a countries failure skips the
                // config fetch entirely.
                val data = countriesUseCase(Unit)
                configData.value = LoadedData(repository.getConfig(null), data)
            } catch (exception: Exception) {
                Timber.d(exception)
                // result is not declared in this class, so it comes from BaseViewModel.
                result.postValue(Result.Error(exception))
            }
        }
    }
}
