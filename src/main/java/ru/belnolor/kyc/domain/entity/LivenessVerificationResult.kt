/*
 * Models the possible outcomes of a liveness verification as a closed set, so a when over it can
 * be exhaustive. The two objects carry no data, while every other outcome carries a LivenessMeta,
 * and each Error subtype also holds the Throwable that caused it.
 */
package ru.belnolor.kyc.domain.entity

import ru.belnolor.kyc.data.LivenessStatus
import ru.belnolor.liveness.LivenessResult

sealed class LivenessVerificationResult {

    object MissedCameraPermission : LivenessVerificationResult()
    object Cancelled : LivenessVerificationResult()

    data class Checked(
        val status: LivenessStatus,
        val meta: LivenessMeta,
    ) : LivenessVerificationResult()

    data class Sent(
        val result: LivenessResult,
        val meta: LivenessMeta,
    ) : LivenessVerificationResult()

    sealed class Error(open val error: Throwable, open val meta: LivenessMeta) : LivenessVerificationResult() {

        data class Unknown(
            override val error: Throwable,
            override val meta: LivenessMeta,
        ) : Error(error, meta)

        /**
         * Unlike the other errors, this one also keeps the LivenessResult, so the result is still
         * available alongside the failure.
         */
        data class Send(
            override val error: Throwable,
            override val meta: LivenessMeta,
            val result: LivenessResult,
        ) : Error(error, meta)

        data class Verify(
            override val error: Throwable,
            override val meta: LivenessMeta,
        ) : Error(error, meta)

        data class Session(
            override val error: Throwable,
            override val meta: LivenessMeta,
        ) : Error(error, meta)
    }
}
