/*
 * Deferred action that, when invoked, forwards the captured verification error to the fragment's
 * liveness view model for handling.
 */
package carsharing.anytime.presentation.delivered.child

import ru.belnolor.kyc.domain.entity.LivenessVerificationResult

class CarInspectionShowError(
    private val fragment: CarInspectionFragment,
    private val error: LivenessVerificationResult.Error,
) : Function0<Unit> {
    override fun invoke() {
        CarInspectionFragment.getLivenessViewModel(fragment).handleVerificationError(error = error)
    }
}
