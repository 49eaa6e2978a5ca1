/*
 * Immutable value pairing a new and an old push token with a boolean flag; the tokens default to
 * null and the flag to false.
 */
package ru.belnolor.core.data

data class PushToken(
    val newToken: String? = null,
    val oldToken: String? = null,
    val isWasSend: Boolean = false,
)
