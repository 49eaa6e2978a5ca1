package ru.belnolor.kyc.domain.interactor

import ru.belnolor.kyc.data.LivenessRequest
import ru.belnolor.kyc.data.LivenessStatus
import io.reactivex.Completable as a_2
import io.reactivex.Single as r_2

/**
 * Same two operations as LivenessRepo, with status looked up by session id.
 */
interface LivenessInteractor {

    fun sendLivenessResult(livenessRequest: LivenessRequest): a_2
    fun checkLivenessStatus(sessionId: String): r_2<LivenessStatus>
}
