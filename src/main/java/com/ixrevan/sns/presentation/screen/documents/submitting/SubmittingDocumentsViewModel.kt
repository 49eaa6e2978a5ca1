/*
 * Logs its creation and turns submitted documents into events on documentEvent().
 */
package com.ixrevan.sns.presentation.screen.documents.submitting

import carsharing.anytime.utils.Event
import com.ixrevan.sns.core.data.model.Document
import base.BaseViewModel
import timber.log.Timber

class SubmittingDocumentsViewModel : BaseViewModel() {

    init {
        Timber.d("SubmittingDocumentsViewModel is created")
    }

    fun publishDocument(document: Document) {
        // Documents not yet submitted are ignored, so no event is sent for them.
        if (!document.isSubmitted) return
        documentEvent().value = Event(document)
    }

}
