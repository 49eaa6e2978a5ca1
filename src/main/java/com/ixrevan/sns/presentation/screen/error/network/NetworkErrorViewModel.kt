/*
 * Supplies a network error as the default error for the shared error-screen logic in
 * BaseErrorViewModel.
 */
package com.ixrevan.sns.presentation.screen.error.network

import com.ixrevan.sns.core.data.model.Error
import base.BaseErrorViewModel

class NetworkErrorViewModel : BaseErrorViewModel() {
    override fun createDefaultError(): Error = Error.Network()
}
