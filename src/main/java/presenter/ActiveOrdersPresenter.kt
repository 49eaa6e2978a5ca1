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

    // Parking (koin) ----------------------------------------------------------------------------

    /** The parking zones to choose from for the car, the current zone marked. */
    fun openParkingZones(context: Context, carId: String, zone: String?) {
        context.startActivity(ParkingLotActivity.newIntent(context, carId, zone))
    }
}
