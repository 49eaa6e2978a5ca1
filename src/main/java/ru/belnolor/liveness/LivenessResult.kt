/*
 * Outcome of one liveness action: an optional action id, a status and an optional reason.
 */
package ru.belnolor.liveness

data class LivenessResult(
    val actionId: String? = null,
    val status: Status,
    val reason: String? = null,
) {
    enum class Status {
        success, rejected, error, cancelled
    }
}
