/*
 * Data-layer contract with the same two signatures as LivenessInteractor: send a liveness request,
 * or fetch a session's status by id.
 */
package ru.belnolor.kyc.domain.repo

import ru.belnolor.kyc.data.LivenessRequest
import ru.belnolor.kyc.data.LivenessStatus
import io.reactivex.Completable
import io.reactivex.Single

interface LivenessRepo {
    fun sendLivenessResult(livenessRequest: LivenessRequest): Completable
    fun checkLivenessStatus(sessionId: String): Single<LivenessStatus>
}
