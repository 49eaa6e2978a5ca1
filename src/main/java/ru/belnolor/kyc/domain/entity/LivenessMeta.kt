/*
 * Holds a liveness session's endpoint, ids, polling interval, optional state, token and
 * test-environment flag, plus the possible session states.
 */
package ru.belnolor.kyc.domain.entity

data class LivenessMeta(
    val baseUrl: String,
    val sessionId: String,
    val pollingInterval: Int,
    val status: Status?,
    val token: String,
    val onTestEnv: Boolean,
) {

    /**
     * Структура состояния сессии.
     */
    enum class Status {
        created,
        waiting,
        passed,
        rejected,
        error,
    }
}
