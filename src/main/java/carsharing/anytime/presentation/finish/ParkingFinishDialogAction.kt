/*
 * Shows a parking-mode confirmation dialog whose primary action asks the fragment's order view
 * model to finish the order for the current car. The secondary action carries no listener. Strings
 * and the child fragment manager come from rootContext.
 */
package carsharing.anytime.presentation.finish

import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog

internal class ParkingFinishDialogAction(
    private val rootContext: ActiveOrderFragment,
    private val fragment: ActiveOrderFragment
) : () -> Unit {

    override fun invoke() {

        val alertDialog =
            ActionAlertDialog()
        alertDialog.setNote(rootContext.getString(R.string.parking_finish))
        alertDialog.setTitle(rootContext.getString(R.string.parking_mode))
        // The current order is read only when the button is tapped, and the !! throws if none
        // exists by then.
        alertDialog.setPrimaryAction(
            ActionAlertDialog.Action(
                rootContext.getString(R.string.action_end),
                listener = {

                    ActiveOrderFragment.getOrderViewModelOf(fragment).finishOrder(
                        ActiveOrderFragment.getCurrentOrderOf(fragment)!!.car._id
                    )
                }

            )
        )
        alertDialog.setSecondaryAction(
            ActionAlertDialog.Action(
                rootContext.getString(R.string.back)
            )
        )
        alertDialog.showOn(rootContext.childFragmentManager)
    }
}
