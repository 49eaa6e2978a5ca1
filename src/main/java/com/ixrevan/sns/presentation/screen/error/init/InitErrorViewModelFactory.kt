/*
 * Builds InitErrorViewModel for SNSInitErrorFragment through the saved-state factory base, which
 * receives the owner and default arguments.
 */
package com.ixrevan.sns.presentation.screen.error.init

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceLocator

internal class InitErrorViewModelFactory(
    owner: SavedStateRegistryOwner,
    serviceLocator: ServiceLocator,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * Returns a new instance whatever class is requested, so the cast to T holds only for
     * InitErrorViewModel.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        return InitErrorViewModel() as T
    }

}
