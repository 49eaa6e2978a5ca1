/*
 * Supplies the init error screen's view model, whose default error is Error.Init.
 */
package com.ixrevan.sns.presentation.screen.error.init

import base.BaseErrorViewModel
import com.ixrevan.sns.core.data.model.Error

internal class InitErrorViewModel : BaseErrorViewModel() {

    override fun createDefaultError(): Error = Error.Init()

}
