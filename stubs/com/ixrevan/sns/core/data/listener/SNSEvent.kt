// Stand-in for the identity-verification SDK's events (its core module is not in the tree): what the
// user did, told to the app's event handler.
package com.ixrevan.sns.core.data.listener

sealed class SNSEvent {
    data class SubmitApplicantData(val fields: List<String>) : SNSEvent()
    data class DocumentSelected(val idDocSetType: String, val idDocType: String) : SNSEvent()

    fun interface Handler {
        fun onEvent(event: SNSEvent)
    }
}
