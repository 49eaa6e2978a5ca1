/*
 * Supplies IntroViewModel instances to the viewModels delegate in SNSIntroScreenFragment. The
 * fragment passes its arguments as defaultArgs for the saved-state handle. Every create call
 * returns a new IntroViewModel.
 */
package com.ixrevan.sns.presentation.screen.intro

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceLocator

class IntroViewModelFactory(
    owner: SavedStateRegistryOwner,
    locator: ServiceLocator,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // The cast is unchecked; this factory yields IntroViewModel whatever modelClass is asked
        // for.
        return IntroViewModel() as T
    }
}
