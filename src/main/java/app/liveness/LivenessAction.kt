package app.liveness

import ru.belnolor.kyc.domain.entity.LivenessMeta
import ru.belnolor.liveness.LivenessResult

/**
 * One step of the liveness check: Verify polls the session, Check starts it, Send hands the SDK's
 * result to the backend.
 */
sealed class LivenessAction {
    data class Verify(val meta: LivenessMeta) : LivenessAction()
    data class Check(val meta: LivenessMeta) : LivenessAction()
    data class Send(val meta: LivenessMeta, val result: LivenessResult) : LivenessAction()
}
