/*
 * Builds and shows the parking confirmation dialogs for an active order, and turns button taps
 * into calls on the held presenter or, for zone changes, on the router passed in. Each public
 * method fills a fresh ActionAlertDialog inside apply and then shows it on the held fragment
 * manager. The parkomat option opens a second dialog from inside the first dialog's callback.
 */
package carsharing.anytime.presentation

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.interactor.ActiveOrderViewModel
import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.datasource.entities.ParkingZoneInfo
import presenter.ActiveOrdersPresenter

/**
 * Holds only the three collaborators passed in, and every call builds a new dialog.
 */
internal class ParkingViewController(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private val presenter: ActiveOrderViewModel
) {

    fun showFinishParkingDialog(carId: String) {
        // Inside the dialog's apply these names would be the dialog fragment's own (null until shown).
        val context = this.context
        val dialog = ActionAlertDialog().apply {
            note = context.getString(R.string.parking_finish)
            title = context.getString(R.string.parking_mode)
            // Only the end action reaches the presenter; the back action carries no callback.
            eighthAction = (ActionAlertDialog.Action(
                text = context.getString(R.string.action_end),
                callback = {
                    presenter.finishParking(carId)
                }
            ))
            ninthAction = ActionAlertDialog.Action(text = context.getString(R.string.back))
        }

        dialog.showOn(fragmentManager)
    }

    fun showStartParkingDialog(
        mainRouter: ActiveOrdersPresenter,
        info: ParkingZoneInfo?,
        carId: String
    ) {
        // Inside the dialog's apply these names would be the dialog fragment's own (null until shown).
        val context = this.context
        val fragmentManager = this.fragmentManager
        val dialog = ActionAlertDialog().apply {
            // The let lambda ends in an assignment, so it yields Unit and never null. The run
            // branch is therefore taken only when info is null, and then the start action is shown
            // disabled with no callback.
            info?.let { i ->
                note = context.getString(R.string.parking_number, i.zone)
                title = i.price

                firstAction = (ActionAlertDialog.Action(
                    text = context.getString(R.string.start_parking),
                    callback = {
                        presenter.startParking(i.zone, carId)
                    }
                ))

                label = (Triple(
                    context.getString(R.string.payed_with),
                    R.drawable.logo_parkomatica,
                    R.color.grey
                ))
            } ?: run {
                title = context.getString(R.string.cant_get_zone)
                firstAction = (ActionAlertDialog.Action(
                    text = context.getString(R.string.go_to_parking_mode),
                    enabled = false
                ))
            }

            // This action is offered whether or not zone info loaded; when there is no info, the
            // router gets a null zone.
            secondAction = (ActionAlertDialog.Action(
                text = context.getString(R.string.change_parking_zone),
                callback = {
                    mainRouter.openParkingZones(context , carId, info?.zone)
                }
            ))

            // Payment confirmation is a separate second dialog, built only when this action is
            // tapped. The fine line appears only when both info and its penalty are present, and
            // the penalty is converted by toInt before formatting.
            ninthAction = (ActionAlertDialog.Action(
                text = context.getString(R.string.pay_parking_via_parkomat),
                callback = {
                    ActionAlertDialog().apply {
                        caption = context.getString(R.string.parkomat_payment_description)

                        info?.penalty?.toInt()?.let { price ->
                            note = context.getString(R.string.parking_fine, price)
                        }

                        eighthAction = (ActionAlertDialog.Action(
                            text = context.getString(R.string.good),
                            callback = {
                                presenter.confirmParkomatPayment(carId)
                            }
                        ))

                        ninthAction = ActionAlertDialog.Action(text = context.getString(R.string.back))
                    }.showOn(fragmentManager)
                }
            ))
        }

        dialog.showOn(fragmentManager)
    }

}
