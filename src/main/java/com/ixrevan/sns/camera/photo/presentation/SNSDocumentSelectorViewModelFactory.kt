/*
 * Builds SNSDocumentSelectorViewModel with the SavedStateHandle tied to the owner, so the view
 * model can read its applicant and document type from saved state.
 */
package com.ixrevan.sns.camera.photo.presentation

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.savedstate.SavedStateRegistryOwner
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.domain.CountriesUseCase
import com.ixrevan.sns.core.domain.DocumentsUseCase

internal class SNSDocumentSelectorViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // modelClass is ignored, so this factory must only be asked for
        // SNSDocumentSelectorViewModel; each creation makes fresh use cases over the shared
        // service locator.
        @Suppress("UNCHECKED_CAST")
        return SNSDocumentSelectorViewModel(
            handle,
            CountriesUseCase(serviceLocator),
            DocumentsUseCase(serviceLocator),
            serviceLocator.commonDataSource()
        ) as T
    }

}
