/*
 * Opens the multi-driver screen for the stored order id through the router; if the dialog has no
 * activity, nothing happens.
 */
package carsharing.anytime.presentation.finish

import carsharing.anytime.base.ActionAlertDialog

internal class MultiDriverDialogAction(
    private val dialog: ActionAlertDialog,
    private val fragment: ActiveOrderFragment,
    private val orderId: String,
) : Function0<Unit> {

    override fun invoke() {
        dialog.activity?.let { fragment.router.showMultiDriver(it, orderId) }
    }
}
