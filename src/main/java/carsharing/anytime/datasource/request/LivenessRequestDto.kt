/*
 * Carries a LivenessResult status plus an optional actionId and reason, both null when omitted.
 */
package carsharing.anytime.datasource.request

import ru.belnolor.liveness.LivenessResult

data class LivenessRequestDto(
    val actionId: String? = null,
    val status: LivenessResult.Status,
    val reason: String? = null,
)
