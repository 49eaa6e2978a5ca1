/*
 * When invoked, has the active order fragment show a confirmation dialog for cancelling car
 * washing, with its texts read from string resources.
 */
package carsharing.anytime.presentation.finish

import android.content.Context
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.CarServiceType

internal class WashingCancelAction(
    private val fragment: ActiveOrderFragment,
    private val rootContext: Context
) : Function0<Unit> {

    override fun invoke() {
        // No cancellation penalty is passed here, unlike the car replacement cancel, so the dialog
        // gets only its texts and the WASHING type.
        fragment.showCancelServiceDialog(
            title = rootContext.getString(R.string.car_washing),
            message = rootContext.getString(R.string.cancel_washing_approve),
            postitiveText = rootContext.getString(R.string.cancel_washing),
            type = CarServiceType.WASHING
        )
    }
}
