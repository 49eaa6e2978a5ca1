package presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import carsharing.anytime.presentation.concierge.DetailPhotoActivity
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.presentation.profile.ProfileActivity
import carsharing.anytime.presentation.profile.ProfileFragmentsActivity
import carsharing.anytime.presentation.replenishment.BuyTimesActivity
import carsharing.anytime.datasource.entities.CarServiceType
import carsharing.anytime.presentation.booking.payment.ServiceConfirmedActivity
import org.joda.time.DateTime
import carsharing.anytime.presentation.parking.ParkingLotActivity
import carsharing.anytime.datasource.entities.WhatsNew
import carsharing.anytime.presentation.app.WhatsNewActivity
import carsharing.anytime.HomeActivity
import carsharing.anytime.PushAction
import android.os.Bundle
import carsharing.anytime.datasource.entities.Document
import carsharing.anytime.datasource.entities.SendData
import carsharing.anytime.datasource.entities.profile.DriverInvite
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.presentation.app.AboutAppActivity
import carsharing.anytime.presentation.arrival.ArrivalStatusActivity
import carsharing.anytime.presentation.auth.AuthActivity
import carsharing.anytime.presentation.ban.BlockedAccountActivity
import carsharing.anytime.presentation.booking.PlaceActivity
import carsharing.anytime.presentation.booking.payment.BookingPaymentConfirmationActivity
import carsharing.anytime.presentation.bookinghistory.BookingHistoryActivity
import carsharing.anytime.presentation.replenishment.WebViewActivity
import carsharing.anytime.presentation.agreements.RulesListActivity
import carsharing.anytime.presentation.discount.DiscountActivity
import carsharing.anytime.presentation.entities.BookingServiceDto
import carsharing.anytime.R
import carsharing.anytime.ext.showToast
import carsharing.anytime.presentation.booking.calendar.ExtendCalendarActivity
import carsharing.anytime.presentation.concierge.ConciergeActivity
import carsharing.anytime.presentation.delivered.CarInspectionActivity
import carsharing.anytime.presentation.finish.OrderFinishedActivity
import carsharing.anytime.presentation.key.KeyActivity
import carsharing.anytime.presentation.zone_area.ZoneActivity

/**
 * The app-wide screen router: each method starts the screen its name tells of through that
 * screen's own intent factory. It keeps no state, so every screen makes its own.
 */
class ActiveOrdersPresenter {

    /**
     * Ends the session's screens: the task is cleared and the app starts again at its launcher.
     */
    fun clear(context: Context) {
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    /**
     * Goes on after sign-in or registration: the app starts again at its launcher (the splash),
     * which routes the user by their state.
     */
    fun openNextScreen(context: Context) {
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    /**
     * After a signed document the launcher (the splash) routes again: to the next unsigned
     * document or on.
     */
    fun onDocumentSigned(context: Context) = openNextScreen(context)

    /**
     * Shows one photo full screen.
     */
    fun showImage(context: Context, url: String) {
        context.startActivity(DetailPhotoActivity.createIntent(context, url))
    }

    fun openProfile(context: Context, userData: UserData) {
        context.startActivity(ProfileActivity.newIntent(context, userData))
    }

    /**
     * Tops up the balance; a required amount of 1 or more is shown as what the booking needs.
     */
    fun openBalance(context: Context, requiredAmount: Int) {
        context.startActivity(BuyTimesActivity.newIntent(context, requiredAmount))
    }

    fun openBalanceTopUp(context: Context, requiredAmount: Int) = openBalance(context, requiredAmount)

    /**
     * Opens the profile's bank card list, where a new card is bound through the bank's form.
     */
    fun addCard(context: Context, requestCode: Int = 0, userData: UserData? = null) {
        context.startActivity(
            Intent(context, ProfileFragmentsActivity::class.java)
                .putExtra("PROFILE_FRAGMENTS_EXTRA", 3)
                .putExtra("PROFILE_FRAGMENTS_EXTRA2", userData)
        )
    }

    /** The What's New stories of the given release. */
    fun openWhatsNew(context: Context, whatsNew: WhatsNew) =
        context.startActivity(WhatsNewActivity.createIntent(context, whatsNew))

    // Booking ------------------------------------------------------------------------------------

    fun openCarServiceOrdered(activity: Activity, time: DateTime, type: CarServiceType) {
        activity.startActivity(ServiceConfirmedActivity.createIntentForServiceType(activity, time, type))
    }

    /** The app's start screen, which routes to the user's active orders. */
    fun navigateToMain(activity: Activity) = clear(activity)

    fun openActiveOrders(activity: Activity) = clear(activity)

    /** After a booked service is confirmed: back to the rent. */
    fun onServiceConfirmed(activity: Activity) = clear(activity)

    // Start and drawer ---------------------------------------------------------------------------

    /** Sign-in by phone number, on a task of its own. */
    fun openMain(context: Context) = context.startActivity(AuthActivity.createClearTaskIntent(context))

    /** Sign-in again: the user is unknown to the backend or their registration is unfinished. */
    fun openAuth(context: Context, phone: String) = openMain(context)

    fun openBlocked(context: Context) = context.startActivity(BlockedAccountActivity.createIntent(context))

    /** A legal document the user must sign before going on (signing mode of the web view). */
    fun openDocument(context: Context, document: Document) =
        context.startActivity(WebViewActivity.createDocumentIntent(context, document))

    /** Without orders the user starts at the booking wizard (choose a car), on a task of its own. */
    fun openHome(context: Context) = context.startActivity(
        PlaceActivity.newIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    )

    /** Incoming additional-driver invitations, answered in the booking wizard's dialogs. */
    fun openDriverInvites(context: Context, invites: List<DriverInvite>) = context.startActivity(
        PlaceActivity.newMultiDriverIntent(context, invites)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    )

    /** A booked order that is not delivered yet: its status and instructions. */
    fun openOrderStart(context: Context, order: CurrentOrderData?) =
        context.startActivity(ArrivalStatusActivity.createIntent(context, order))

    /** The home map with the active orders; index -1 preselects none. */
    fun openOrders(
        context: Context,
        orders: List<CurrentOrderData>,
        index: Int,
        pushAction: PushAction?,
        pushData: Bundle?
    ) = context.startActivity(HomeActivity.createIntent(context, orders, index, pushAction, pushData))

    fun openChooseCar(activity: Activity) = activity.startActivity(PlaceActivity.newIntent(activity))

    fun openBookings(activity: Activity) = activity.startActivity(BookingHistoryActivity.createIntent(activity))

    fun openMapZones(activity: Activity) = activity.startActivity(ZoneActivity.createIntent(activity))

    /** The drawer's footer action: about the app. */
    fun openDrawerAction(activity: Activity) = activity.startActivity(AboutAppActivity.createIntent(activity))

    // Orders -------------------------------------------------------------------------------------

    /** The map of rental zones, from an order's instruction card. */
    fun navigateTo(activity: Activity?) {
        activity?.startActivity(ZoneActivity.createIntent(activity))
    }

    /**
     * Edits a booked order in the booking wizard: flow 1 changes dates or model, flow 98 the
     * delivery address.
     */
    fun sendChangeRequest(
        context: Context,
        sendData: SendData,
        flowCode: Int,
        orderId: String,
        originalOrder: SendData
    ) = context.startActivity(PlaceActivity.newOrderIntent(context, sendData, flowCode, orderId, originalOrder))

    /** An order from the history: the home map with that order selected. */
    fun openOrderDetails(context: Context, orders: List<CurrentOrderData>, index: Int) =
        openOrders(context, orders, index, null, null)

    /** A booked order from the history (new or assigned): its status screen. */
    fun handleOrder(context: Context, order: CurrentOrderData) = openOrderStart(context, order)

    /** Checkout of an edited order (flow code and order id given). */
    fun openPayment(context: Context, sendData: SendData, flowCode: Int?, orderId: String?, packageTemplateId: String?) =
        context.startActivity(
            BookingPaymentConfirmationActivity.createOrderIntent(context, sendData, flowCode ?: 0, orderId.orEmpty(), packageTemplateId)
        )

    /** Checkout of a new order. */
    fun openOrderDone(context: Context, sendData: SendData, packageTemplateId: String?) =
        context.startActivity(BookingPaymentConfirmationActivity.createPackageIntent(context, sendData, packageTemplateId))

    /** Unpaid fines are listed and paid in the booking history. */
    fun openFinesPayment(activity: Activity) = openBookings(activity)

    // Parking (koin) ----------------------------------------------------------------------------

    /** The parking zones to choose from for the car, the current zone marked. */
    fun openParkingZones(context: Context, carId: String, zone: String?) {
        context.startActivity(ParkingLotActivity.newIntent(context, carId, zone))
    }

    // Information screens ------------------------------------------------------------------------

    /** The rules and documents list (About app's terms link). */
    fun openTermsOfService(context: Context) = context.startActivity(RulesListActivity.createIntent(context))

    /** About app's tables (list_type): 0 mileage costs, 1 liability limits per car, 2 discounts. */
    fun openDiscountList(context: Context, listType: Int) =
        context.startActivity(Intent(context, DiscountActivity::class.java).putExtra("list_type", listType))

    /**
     * Checkout of a change to an order (type 2: its extension by sendData.period days), priced
     * and paid on the payment screen.
     */
    fun submitOrder(activity: Activity, sendData: SendData, type: Int, orderId: String, packageTemplateId: String?) =
        activity.startActivity(
            BookingPaymentConfirmationActivity.createOrderIntent(activity, sendData, type, orderId, packageTemplateId)
        )

    /** Checkout of a service ordered during the rent (e.g. a car replacement), under its title. */
    fun submit(activity: Activity, service: BookingServiceDto, title: String) =
        activity.startActivity(BookingPaymentConfirmationActivity.createServiceIntent(activity, service, title))

    /** A screen leaves the router: it holds no reference to screens, so nothing is let go. */
    fun detach(activity: Activity) {}

    // Active rent (rent) -------------------------------------------------------------------------

    /** The digital key of the order's car. */
    fun openDocuments(context: Context, order: CurrentOrderData) =
        context.startActivity(KeyActivity.newIntent(context, order))

    /** The rent has ended (finishType 1): the finish screen with the rent counter for analytics. */
    fun handleInRent(activity: Activity?, finishType: Int, rentCounter: Int, isFTR: Boolean) {
        activity?.startActivity(OrderFinishedActivity.create(activity, finishType, rentCounter, isFTR))
    }

    /** The booking was cancelled before the rent: the finish screen in its cancelled form. */
    fun show(activity: Activity?, finishType: Int) = handleInRent(activity, finishType, 0, false)

    /** The zones where a rent may end (the car is outside them). */
    fun showEndRentZones(activity: Activity?) {
        activity?.startActivity(ZoneActivity.createIntent(activity).putExtra("extra_product_variant", "finish"))
    }

    /** A cancelled service: its confirmation screen, with a button back to the rent when given. */
    fun showServiceCancelled(context: Context?, title: String, description: String, button: String?) {
        context?.startActivity(ServiceConfirmedActivity.createIntent(context, title, description, null, button))
    }

    /** After the parking is released: close the car with the key. */
    fun showCarKeyHint(context: Context?) {
        context?.showToast(context.getString(R.string.key_car_close))
    }

    /** Checkout of a service (washing, unlimited mileage) for the order's car model. */
    fun bookService(context: Context?, service: BookingServiceDto, model: String) {
        context?.startActivity(BookingPaymentConfirmationActivity.createServiceIntent(context, service, model))
    }

    /** Damages of the order's car are photographed and sent in the concierge screen. */
    fun registerDamages(activity: Activity?, order: CurrentOrderData) {
        activity?.startActivity(ConciergeActivity.createIntent(activity, order))
    }

    fun damages(activity: Activity?, order: CurrentOrderData) = registerDamages(activity, order)

    /** While a key command waits for its answer the key screen stays: back is not taken. */
    fun handleBackPress(activity: Activity) = Unit

    /** The order can be extended: the calendar of the extension (its dates in GlobalCalendarData). */
    fun showMessage(activity: Activity, orderExtendInfo: String) =
        activity.startActivity(ExtendCalendarActivity.createIntent(activity, orderExtendInfo))

    /** A second driver for the order: the sign-in screen in its add-driver mode. */
    fun showMultiDriver(activity: Activity, orderId: String) =
        activity.startActivity(AuthActivity.createAddDriverIntent(activity, orderId))

    /** A delivered car's inspection: accepting it, or the face check before its rent. */
    fun openCarInspection(activity: Activity?, order: CurrentOrderData) {
        activity?.startActivity(CarInspectionActivity.createIntent(activity, null, order))
    }
}
