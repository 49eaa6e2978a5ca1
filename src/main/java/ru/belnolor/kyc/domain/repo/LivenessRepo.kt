package ru.belnolor.kyc.domain.repo

import ru.belnolor.kyc.data.LivenessRequest
import ru.belnolor.kyc.data.LivenessStatus
import io.reactivex.Completable as a_2
import io.reactivex.Single as r_2

/**
 * Data-side counterpart of LivenessInteractor, with identical signatures.
 */
interface LivenessRepo {
    fun sendLivenessResult(livenessRequest: LivenessRequest): a_2
    fun checkLivenessStatus(sessionId: String): r_2<LivenessStatus>
}
