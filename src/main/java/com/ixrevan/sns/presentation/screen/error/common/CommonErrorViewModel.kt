/*
 * Supplies the common error screen's view model, whose default error is Error.Common.
 */
package com.ixrevan.sns.presentation.screen.error.common

import base.BaseErrorViewModel
import com.ixrevan.sns.core.data.model.Error

internal class CommonErrorViewModel : BaseErrorViewModel() {

    override fun createDefaultError(): Error = Error.Common()

}
