/*
 * View model for the reviewing screen that adds nothing to BaseViewModel beyond a creation log
 * line.
 */
package com.ixrevan.sns.presentation.screen.documents.reviewing

import base.BaseViewModel
import timber.log.Timber

class ReviewingDocumentsViewModel : BaseViewModel() {

    init {
        Timber.d("ReviewingDocumentsViewModel is created")
    }


}
