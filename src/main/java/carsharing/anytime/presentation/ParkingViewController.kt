package carsharing.anytime.presentation

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.interactor.ActiveOrderViewModel
import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.datasource.entities.ParkingZoneInfo
import presenter.ActiveOrdersPresenter

/**
 * Builds the parking dialogs for an active order. Each action forwards the user's choice to the
 * presenter or the router.
 */
internal class ParkingViewController(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private val presenter: ActiveOrderViewModel
) {

    fun showFinishParkingAction(carId: String) {
        val dialog = ActionAlertDialog().apply {
            setNote(context.getString(R.string.parking_finish))
            setTitle(context.getString(R.string.parking_mode))
            // Confirming calls finishParking for this carId. The back action has no callback, so
            // it only closes the dialog.
            setEighthAction(ActionAlertDialog.Action(
                text = context.getString(R.string.action_end),
                callback = {
                    presenter.finishParking(carId)
                }
            ))
            setNinthAction(ActionAlertDialog.Action(text = context.getString(R.string.back)))
        }

        dialog.showOn(fragmentManager)
    }

    fun showStartParkingDialog(
        mainRouter: ActiveOrdersPresenter,
        info: ParkingZoneInfo?,
        carId: String
    ) {
        val dialog = ActionAlertDialog().apply {
            // Without zone info the dialog cannot start parking. It shows the "can't get zone"
            // title and a disabled first action with no callback.
            info?.let { i ->
                setNote(context.getString(R.string.parking_number, i.zone))
                setTitle(i.price)

                setFirstAction(ActionAlertDialog.Action(
                    text = context.getString(R.string.start_parking),
                    callback = {
                        presenter.startParking(i.zone, carId)
                    }
                ))

                setLabel(Triple(
                    context.getString(R.string.payed_with),
                    R.drawable.logo_parkomatica,
                    R.color.grey
                ))
            } ?: run {
                setTitle(context.getString(R.string.cant_get_zone))
                setFirstAction(ActionAlertDialog.Action(
                    text = context.getString(R.string.go_to_parking_mode),
                    enabled = false
                ))
            }

            // This action is present in both cases. The zone passed on is null when no zone info
            // was supplied.
            setSecondAction(ActionAlertDialog.Action(
                text = context.getString(R.string.change_parking_zone),
                callback = {
                    mainRouter.openParkingZones(context , carId, info?.zone)
                }
            ))

            // Opens a second dialog over this one. That dialog explains paying through a parking
            // meter, and confirming it reports the payment for this car.
            setNinthAction(ActionAlertDialog.Action(
                text = context.getString(R.string.pay_parking_via_parkomat),
                callback = {
                    ActionAlertDialog().apply {
                        setCaption(context.getString(R.string.parkomat_payment_description))

                        // The fine note appears only when both info and its penalty are non-null.
                        info?.penalty?.toInt()?.let { price ->
                            setNote(context.getString(R.string.parking_fine, price))
                        }

                        setEighthAction(ActionAlertDialog.Action(
                            text = context.getString(R.string.good),
                            callback = {
                                presenter.confirmParkomatPayment(carId)
                            }
                        ))

                        setNinthAction(ActionAlertDialog.Action(text = context.getString(R.string.back)))
                    }.showOn(fragmentManager)
                }
            ))
        }

        dialog.showOn(fragmentManager)
    }

}
