/*
 * When invoked, has the active order fragment show a confirmation dialog for cancelling car
 * replacement, with every text read from string resources.
 */
package carsharing.anytime.presentation.finish

import android.content.Context
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.CarReplaceService
import carsharing.anytime.datasource.entities.CarServiceType

internal class CarReplaceCancelAction(
    private val fragment: ActiveOrderFragment,
    private val rootContext: Context,
    private val carReplaceService: CarReplaceService
) : Function0<Unit> {

    override fun invoke() {
        // Unlike the washing cancel action, this passes the replacement service's cancellation
        // penalty along with the CAR_REPLACE type.
        fragment.showCancelServiceDialog(
            title = rootContext.getString(R.string.car_replacing),
            message = rootContext.getString(R.string.confirm_cancellation),
            postitiveText = rootContext.getString(R.string.i_confirm),
            type = CarServiceType.CAR_REPLACE,
            cancellationPenalty = carReplaceService.cancellationPenalty
        )
    }
}
