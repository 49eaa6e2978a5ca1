/*
 * Creates the network-error view model through the saved-state factory that
 * SNSNetworkErrorFragment passes to viewModels. The create override builds a fresh
 * NetworkErrorViewModel with no constructor arguments on every call.
 */
package com.ixrevan.sns.presentation.screen.error.network

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceLocator

class NetworkErrorViewModelFactory(
    owner: SavedStateRegistryOwner,
    locator: ServiceLocator,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // The cast is unchecked, so this factory returns NetworkErrorViewModel whatever modelClass
        // is requested.
        return NetworkErrorViewModel() as T
    }
}
