/*
 * Handles a cancel request for a car service: it either asks the fragment to show the cancellation
 * penalty or switches the order's service type immediately.
 */
package carsharing.anytime.presentation.finish

import carsharing.anytime.datasource.entities.CarServiceType
import carsharing.anytime.datasource.entities.splash.CancellationPenalty

internal class CancelServiceAction(
    private val cancellationPenalty: CancellationPenalty?,
    private val fragment: ActiveOrderFragment,
    private val carServiceType: CarServiceType
) : Function0<Unit> {

    override fun invoke() {
        // A non-zero penalty has to be confirmed first, otherwise the service is cancelled right away
        if (cancellationPenalty?.amount != 0 && cancellationPenalty != null) {
            fragment.showCancellationPenalty(
                cancellationPenaltyAmount = cancellationPenalty,
                type = carServiceType
            )
        } else {
            // Requires fragment.currentOrder to be set when invoked; its _id is sent as
            // currentProfileId.
            fragment.rentViewModel.changeServiceType(
                currentProfileId = fragment.currentOrder!!._id,
                typeService = carServiceType
            )
        }
    }
}
