/*
 * Routes to the orders screen using the error dialog's activity, so the dialog must be attached
 * when this runs.
 */
package carsharing.anytime.presentation.finish

import android.app.Activity
import carsharing.anytime.base.ActionAlertDialog

internal class ErrorDialogAction(
    private val fragment: ActiveOrderFragment,
    private val dialog: ActionAlertDialog
) : Function0<Unit> {

    override fun invoke() {
        fragment.router.showOrders(dialog.activity as Activity)
    }
}
