package com.ixrevan.sns.presentation.screen.documents.reviewing

import base.BaseViewModel
import timber.log.Timber as AppLogger

class ReviewingDocumentsViewModel : BaseViewModel() {

    /**
     * The viewModels delegate keeps the instance across configuration changes, so this logs once
     * per new instance.
     */
    init {
        AppLogger.d("ReviewingDocumentsViewModel is created")
    }


}
