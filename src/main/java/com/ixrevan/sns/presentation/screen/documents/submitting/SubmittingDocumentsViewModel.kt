package com.ixrevan.sns.presentation.screen.documents.submitting

import events.Event
import com.ixrevan.sns.core.data.model.Document
import base.BaseViewModel
import logging.AppLogger

class SubmittingDocumentsViewModel : BaseViewModel() {

    init {
        AppLogger.log("SubmittingDocumentsViewModel is created")
    }

    /**
     * Documents that are not submitted are dropped without an event. Each publish wraps the
     * document in a new Event.
     */
    fun publishDocument(document: Document) {
        if (!document.isSubmitted) return
        documentEvent().value = Event(document)
    }

}
