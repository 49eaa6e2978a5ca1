/*
 * Asks the fragment to show a cancel dialog for the UNLIMITED_MILEAGE service type, passing three
 * texts read from rootContext's string resources in a fixed order.
 */
package carsharing.anytime.presentation.finish

import carsharing.anytime.R
import carsharing.anytime.datasource.entities.CarServiceType

internal class UnlimitedMileageCancelAction(
    private val fragment: ActiveOrderFragment,
    private val rootContext: ActiveOrderFragment
) : () -> Unit {

    override fun invoke() {
        ActiveOrderFragment.showCancelDialogOf(
            fragment,
            rootContext.getString(R.string.unlimit_cancelation),
            rootContext.getString(R.string.confirm_cancellation),
            rootContext.getString(R.string.to_confirm),
            CarServiceType.UNLIMITED_MILEAGE
        )
    }
}
