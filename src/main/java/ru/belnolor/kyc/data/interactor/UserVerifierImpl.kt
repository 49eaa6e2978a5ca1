/*
 * Runs one liveness check from start to finish. It requests camera permission, runs the provider's
 * check on the UI scheduler, sends the result on the IO scheduler, then checks the session status
 * once. Every stage turns its failures into a LivenessVerificationResult variant, so callers get a
 * value rather than an error. sendResult and verifyResult are public as well, so a caller can
 * resend or recheck on its own.
 */
package ru.belnolor.kyc.data.interactor

import java.util.concurrent.TimeUnit
import timber.log.Timber
import ru.belnolor.core.domain.PermissionsRepo
import ru.belnolor.core.domain.SchedulersProvider
import ru.belnolor.kyc.data.LivenessRequest
import ru.belnolor.kyc.domain.entity.LivenessMeta
import ru.belnolor.kyc.domain.entity.LivenessVerificationResult
import ru.belnolor.kyc.domain.exceptions.CancelledByUserException
import ru.belnolor.kyc.domain.exceptions.LivenessSessionException
import ru.belnolor.kyc.domain.exceptions.MissingCameraPermissionException
import ru.belnolor.kyc.domain.interactor.LivenessInteractor
import ru.belnolor.kyc.domain.interactor.UserVerifier
import ru.belnolor.liveness.DeliLivenessProvider
import ru.belnolor.liveness.LivenessResult
import io.reactivex.Single

internal class UserVerifierImpl(
    private val permissionsRepo: PermissionsRepo,
    private val deliLivenessProvider: DeliLivenessProvider,
    private val livenessInteractor: LivenessInteractor,
    private val schedulers: SchedulersProvider,
) : UserVerifier {

    override fun startCheck(meta: LivenessMeta): Single<LivenessVerificationResult> =
        permissionsRepo.requestCameraPermission()
            .observeOn(schedulers.ui)
            .flatMap { isCameraPermissionGranted ->
                if (!isCameraPermissionGranted) throw MissingCameraPermissionException
                // Bridges the provider's callback into a Single, which emits only once.
                Single.create { emitter ->
                    // The result callback is not the last parameter, so it is passed inside the parentheses
                    deliLivenessProvider.startCheck(
                        baseUrl = meta.baseUrl,
                        accessToken = meta.token,
                        preload = meta.onTestEnv,
                        { livenessResult ->
                            emitter.onSuccess(livenessResult)
                        },
                    )
                    // Disposing the subscription ends the provider's check, so the check does not
                    // outlive the stream.
                    emitter.setCancellable {
                        deliLivenessProvider.endCheck()
                    }
                }
            }
            .observeOn(schedulers.io)
            .doOnError { Timber.d(it) }
            .flatMap { livenessResult ->
                when (livenessResult.status) {
                    // A cancelled check is never sent. The thrown exception skips the remaining
                    // stages and becomes Cancelled in the final onErrorReturn.
                    LivenessResult.Status.cancelled -> throw CancelledByUserException
                    else -> sendResult(meta, livenessResult)
                }
            }
            .flatMap { verificationResult ->
                when (verificationResult) {
                    is LivenessVerificationResult.Sent ->
                        verifyResult(delay = 0L, meta)
                    else -> Single.just(verificationResult)
                }
            }
            .onErrorReturn {
                // Only errors that are not already mapped reach this point. These are the
                // permission and cancel exceptions and failures from the permission request or the
                // provider. sendResult and verifyResult turn their own errors into values, and
                // doOnError above logs these errors first.
                when (it) {
                    is MissingCameraPermissionException -> LivenessVerificationResult.MissedCameraPermission
                    is CancelledByUserException -> LivenessVerificationResult.Cancelled
                    else -> LivenessVerificationResult.Error.Unknown(it, meta)
                }
            }

    /**
     * Waits the given number of seconds, then requests the session status once. startCheck passes
     * 0, so its request is made at once, while a delay of 5 waits five seconds first.
     */
    override fun verifyResult(
        delay: Long,
        meta: LivenessMeta,
    ): Single<LivenessVerificationResult> =
        Single.timer(delay, TimeUnit.SECONDS)
            .flatMap { livenessInteractor.checkLivenessStatus(meta.sessionId) }
            .map<LivenessVerificationResult> { LivenessVerificationResult.Checked(it, meta) }
            .onErrorReturn {
                // Session errors become Error.Session, and any other failure becomes Error.Verify.
                when (it) {
                    is LivenessSessionException -> LivenessVerificationResult.Error.Session(it, meta)
                    else -> LivenessVerificationResult.Error.Verify(it, meta)
                }
            }

    /**
     * Makes the same provider call that disposing startCheck's stream triggers.
     */
    override fun endCheck() = deliLivenessProvider.endCheck()

    override fun sendResult(meta: LivenessMeta, result: LivenessResult): Single<LivenessVerificationResult> =
        livenessInteractor.sendLivenessResult(
            LivenessRequest(
                sessionId = meta.sessionId,
                actionId = result.actionId,
                status = result.status,
                reason = result.reason
            )
        ).toSingle<LivenessVerificationResult> {
            // A completed send becomes Sent, which startCheck follows with an immediate status
            // check.
            LivenessVerificationResult.Sent(result, meta)
        }.onErrorReturn {
            // Send failures keep the provider result inside Error.Send, so the caller still has it
            // for another sendResult call.
            when (it) {
                is LivenessSessionException ->
                    LivenessVerificationResult.Error.Session(it, meta)
                else -> LivenessVerificationResult.Error.Send(it, meta, result)
            }
        }
}
