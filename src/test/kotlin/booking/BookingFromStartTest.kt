/*
 * Drives a whole booking through the real screens under Robolectric. signIn() stores a token
 * through the app's AuthRemoteSource, and PlaceActivity is built directly and walked step by step
 * with Wizard. Each activity that a screen starts is built again from the intent it captured, so
 * the checkout also runs. The first test follows the order into the user's state on the backend
 * and compares its cost with the text on screen. The second test stops at the location request
 * that comes after the dates. Each test signs in first.
 */
package booking

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import app.repository.AuthRemoteSource
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.presentation.booking.PlaceActivity
import carsharing.anytime.presentation.booking.payment.BookingPaymentConfirmationActivity
import carsharing.anytime.presentation.splash.SplashActivity
import carsharing.anytime.standIn
import carsharing.anytime.touch
import carsharing.anytime.utils.ActivityHelper
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.awaitMain

/**
 * The booking jobs (29-36) from the screen the nav hub opens for a signed-in user: the wizard's
 * fragments are walked by their views, and the checkout it opens estimates and creates the order.
 */
@RunWith(RobolectricTestRunner::class)
class BookingFromStartTest {
    /**
     * The Robolectric application, whose shadow holds the granted permissions and the started
     * activities that the tests set and read.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun `a model, package, dates, place and contract lead to checkout, whose order reaches the user's state`() {
        signIn()
        // Location is granted up front, so the place step does not stop at the permission request
        // the second test waits for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        // setup() takes the activity through create, start and resume, so its first fragment is
        // attached before the wizard acts.
        val screen = Robolectric.buildActivity(PlaceActivity::class.java, PlaceActivity.newIntent(app)).setup().get()

        val wizard = Wizard(screen)
        wizard.model("Compact")
        wizard.pkg("Monthly")
        // touches on the calendar's blank parts reach nothing on the package and model screens beneath it
        awaitMain { screen.findViewById<View>(R.id.daysCountText) != null }
        // The fragments on screen once the calendar shows are the baseline that the touches below
        // must leave unchanged.
        val shown = screen.supportFragmentManager.fragments.toList()
        // The weekday label and the day count are not controls, so touching them must not add a
        // fragment or open the photo viewer.
        listOf(R.id.thursdayLabel, R.id.daysCountText).forEach { screen.findViewById<View>(it).touch() }
        assertEquals(shown, screen.supportFragmentManager.fragments)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.detailPhotoViewer).visibility)
        // The start is two days from today's midnight and the rent lasts 10 days.
        wizard.dates(DateTime().withTimeAtStartOfDay().plusDays(2), 10)
        wizard.place("Тверская 7")
        // accepting the contract opens the checkout
        wizard.accept()
        // nextStartedActivity removes the intent it returns, so it is read once and the same value
        // builds the checkout.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(BookingPaymentConfirmationActivity::class.java.name, next.component!!.className)

        val checkout = Robolectric.buildActivity(BookingPaymentConfirmationActivity::class.java, next).setup().get()
        // the monthly package pays a long rent in steps, the first interval offered
        val installments = checkout.findViewById<View>(R.id.btnInstallments)
        awaitMain { installments.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, installments.visibility)
        pay(checkout)
        // once the order is made the app starts again at its splash; the estimate shown was its cost
        awaitMain { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Exactly one order exists for PHONE afterwards, and its cost.amount, formatted with
        // cost_value, must equal the estimate text.
        assertEquals(1, orders().size())
        val cost = orders()[0].asJsonObject.getAsJsonObject("cost").get("amount").asInt
        assertEquals(checkout.getString(R.string.cost_value, cost), checkout.findViewById<TextView>(R.id.tv_cost).text.toString())
    }

    @Test
    fun `location asked for once the dates are confirmed, and granted, leads on to the place without confirming again`() {
        signIn()
        val screen = Robolectric.buildActivity(PlaceActivity::class.java, PlaceActivity.newIntent(app)).setup().get()
        val wizard = Wizard(screen)
        wizard.model("Compact")
        wizard.pkg("Monthly")
        wizard.dates(DateTime().withTimeAtStartOfDay().plusDays(2), 10)
        // Nothing was granted in this test, so confirming the dates leaves a permission request on
        // the activity's shadow.
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(124, request.requestCode)
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // The grant is recorded on the shadow and then delivered to the screen, every result
        // GRANTED, with the request code checked above.
        screen.onRequestPermissionsResult(124, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // The place search must appear within 3000 ms without the dates being confirmed again.
        awaitMain(3_000) { screen.findViewById<View>(R.id.placeSearchContainer) != null }
    }

    /**
     * Asks for a code for PHONE, reads it back from standIn and authorizes with it, blocking on
     * each call. The token goes to TokenHolder for requests and to ActivityHelper for the screens.
     */
    private fun signIn() {
        val api = GlobalContext.get().get<AuthRemoteSource>()
        api.requestSmsCode(PHONE).blockingGet()
        TokenHolder.token = api.authorize(PHONE, standIn.sentCode(PHONE)!!).blockingGet().body()!!.authToken!!.accessToken
        ActivityHelper(app).token = TokenHolder.token
    }

    /**
     * This BookingBackend is never started: get uses only its own OkHttp client, whose
     * AuthInterceptor reads the token that signIn left in TokenHolder.
     */
    private fun orders() = BookingBackend().get("users/me/state").getAsJsonObject("data").getAsJsonArray("orders")

    companion object {
        // Shared by signIn and orders(), so the orders read back belong to the user who booked.
        const val PHONE = "79990000001"
    }
}
