/*
 * Delegates liveness status checks and result submission straight to the repository without adding
 * logic, so any threading, retries or error mapping come from the repository's own Single and
 * Completable.
 */
package ru.belnolor.kyc.data.interactor

import ru.belnolor.kyc.data.LivenessRequest
import ru.belnolor.kyc.data.LivenessStatus
import ru.belnolor.kyc.domain.interactor.LivenessInteractor
import ru.belnolor.kyc.domain.repo.LivenessRepo
import io.reactivex.Completable
import io.reactivex.Single

internal class LivenessInteractorImpl(
    private val livenessRepo: LivenessRepo,
) : LivenessInteractor {

    override fun checkLivenessStatus(sessionId: String): Single<LivenessStatus> =
        livenessRepo.checkLivenessStatus(sessionId)

    override fun sendLivenessResult(livenessRequest: LivenessRequest): Completable =
        livenessRepo.sendLivenessResult(livenessRequest)
}
