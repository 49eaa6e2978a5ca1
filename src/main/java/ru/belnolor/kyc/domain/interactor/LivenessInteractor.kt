/*
 * Domain contract that submits a liveness request as a Completable and reads one session's status
 * as a Single.
 */
package ru.belnolor.kyc.domain.interactor

import ru.belnolor.kyc.data.LivenessRequest
import ru.belnolor.kyc.data.LivenessStatus
import io.reactivex.Completable
import io.reactivex.Single

interface LivenessInteractor {

    fun sendLivenessResult(livenessRequest: LivenessRequest): Completable
    fun checkLivenessStatus(sessionId: String): Single<LivenessStatus>
}
