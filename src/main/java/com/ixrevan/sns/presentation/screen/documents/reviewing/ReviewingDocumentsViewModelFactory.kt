/*
 * Supplies ReviewingDocumentsViewModel to the ViewModel machinery; the owner and default arguments
 * reach the saved-state base class, but the view model receives neither.
 */
package com.ixrevan.sns.presentation.screen.documents.reviewing

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

class ReviewingDocumentsViewModelFactory(
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel?> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // Each call builds a new instance and casts it to whatever T was requested.
        return ReviewingDocumentsViewModel() as T
    }

}
