// Stand-in for the identity-verification SDK's host-activity callback interfaces
// (com.ixrevan.sns.core.common; its core module is not in the tree), which the SDK's host activity
// implements and the screens reach through their activity.
package com.ixrevan.sns.core.common

import state.ErrorState

interface FlowCallback {
    fun onNext()
    fun onBack(state: ErrorState)
}

interface ProgressHandler {
    fun showProgress(show: Boolean)
}

interface DismissHandler {
    fun dismiss()
}

interface SNSHostActivity : ProgressHandler {
    fun close()
}
