/*
 * Contract for a liveness check: startCheck and sendResult yield a verification result, and
 * verifyResult takes a delay along with the meta. endCheck is the only member that returns
 * nothing.
 */
package ru.belnolor.kyc.domain.interactor

import ru.belnolor.kyc.domain.entity.LivenessMeta
import ru.belnolor.kyc.domain.entity.LivenessVerificationResult
import ru.belnolor.liveness.LivenessResult
import io.reactivex.Single

interface UserVerifier {
    fun startCheck(meta: LivenessMeta): Single<LivenessVerificationResult>
    fun sendResult(
        meta: LivenessMeta,
        result: LivenessResult,
    ): Single<LivenessVerificationResult>

    fun verifyResult(
        delay: Long,
        meta: LivenessMeta,
    ): Single<LivenessVerificationResult>

    fun endCheck()
}
