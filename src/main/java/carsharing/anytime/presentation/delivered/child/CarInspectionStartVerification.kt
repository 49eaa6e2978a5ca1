/*
 * Deferred action that wraps the captured liveness meta in a Verify action and starts verification
 * on the fragment's liveness view model.
 */
package carsharing.anytime.presentation.delivered.child

import app.liveness.LivenessAction
import ru.belnolor.kyc.domain.entity.LivenessMeta

class CarInspectionStartVerification(
    private val fragment: CarInspectionFragment,
    private val meta: LivenessMeta,
) : Function0<Unit> {
    override fun invoke() {
        CarInspectionFragment.getLivenessViewModel(fragment).startVerification(
            LivenessAction.Verify(meta = meta)
        )
    }
}
