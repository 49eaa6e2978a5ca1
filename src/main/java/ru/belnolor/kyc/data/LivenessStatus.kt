/*
 * Liveness states: Waiting, Ok, or Error with optional texts and a support flag.
 */
package ru.belnolor.kyc.data

sealed class LivenessStatus {

    object Waiting : LivenessStatus()

    object Ok : LivenessStatus()

    data class Error(val title: String?, val description: String?, val needForSupport: Boolean) :
        LivenessStatus()
}
