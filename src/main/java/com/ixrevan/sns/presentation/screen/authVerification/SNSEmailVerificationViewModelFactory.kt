/*
 * Builds the send-verification view model for a saved-state-aware owner. It wires in a new
 * RequestCodeUseCase and CountriesUseCase, and uses the locator's common data source as the
 * repository.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.domain.CountriesUseCase
import com.ixrevan.sns.domain.RequestCodeUseCase

class SNSEmailVerificationViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // The cast to T is unchecked, so any requested modelClass gets an
        // SNSEmailVerificationViewModel.
        return SNSEmailVerificationViewModel(
            requestCodeUseCase = RequestCodeUseCase(serviceLocator),
            repository = serviceLocator.commonDataSource(),
            countriesUseCase = CountriesUseCase(serviceLocator)
        ) as T
    }
}
