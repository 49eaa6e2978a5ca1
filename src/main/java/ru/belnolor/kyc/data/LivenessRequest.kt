/*
 * Carries a session's liveness outcome, with an optional action id and reason.
 */
package ru.belnolor.kyc.data

import ru.belnolor.liveness.LivenessResult

data class LivenessRequest(
    val sessionId: String,
    val actionId: String? = null,
    val status: LivenessResult.Status,
    val reason: String? = null
)
