/*
 * Sealed set of steps in a liveness verification flow; every step carries a LivenessMeta, and only
 * SendResult also holds a LivenessResult.
 */
package ru.belnolor.kyc.domain.entity

import ru.belnolor.liveness.LivenessResult

sealed class LivenessVerificationStep(open val meta: LivenessMeta) {

    data class Start(override val meta: LivenessMeta) : LivenessVerificationStep(meta)

    data class SendResult(override val meta: LivenessMeta, val result: LivenessResult) :
        LivenessVerificationStep(meta)

    data class VerifyResult(override val meta: LivenessMeta) : LivenessVerificationStep(meta)
}
