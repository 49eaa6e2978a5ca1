/*
 * Checks the drawer on the car-choosing screen for a signed-in user. signedInScreen requests and
 * submits an SMS code through the app's AuthRemoteSource against standIn, stores the token in
 * TokenHolder and ActivityHelper, and then builds PlaceActivity. The first test reads the name and
 * balance in the header, then selects each menu item and taps each header action, and checks the
 * activity each one starts or the help dialog. The second test edits standIn's profile name before
 * signing in.
 */
package start

import android.widget.TextView
import app.repository.AuthRemoteSource
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.presentation.app.AboutAppActivity
import carsharing.anytime.presentation.booking.PlaceActivity
import carsharing.anytime.presentation.bookinghistory.BookingHistoryActivity
import carsharing.anytime.presentation.concierge.HelpDialogFragment
import carsharing.anytime.presentation.profile.ProfileActivity
import carsharing.anytime.presentation.replenishment.BuyTimesActivity
import carsharing.anytime.presentation.zone_area.ZoneActivity
import carsharing.anytime.standIn
import carsharing.anytime.utils.ActivityHelper
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The navigation drawer (job 22) of the screen the start opens for a user without orders: its
 * header shows the user and balance, and its items and header actions open the screens they name.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationDrawerTest {
    /**
     * shadowOf(app) records starts made through the application context, which is what nextScreen
     * reads.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads and removes the oldest recorded start without waiting, so each call expects its start
     * to have happened synchronously; the !! fails the test if it has not.
     */
    private fun nextScreen(): String = shadowOf(app).nextStartedActivity.component!!.className

    /** Signs in as the start does (session saved, and in TokenHolder) and opens the screen with the drawer. */
    private fun signedInScreen(): PlaceActivity {
        // Takes the app's own AuthRemoteSource from the Koin GlobalContext, so sign-in goes
        // through the same client the app uses.
        val api = GlobalContext.get().get<AuthRemoteSource>()
        // blockingGet waits for the request, so the code is recorded in standIn before sentCode
        // reads it.
        api.requestSmsCode(PHONE).blockingGet()
        TokenHolder.token = api.authorize(PHONE, standIn.sentCode(PHONE)!!).blockingGet().body()!!.authToken!!.accessToken
        // Saving the token through ActivityHelper as well matches the session the screens read on
        // start.
        ActivityHelper(app).token = TokenHolder.token
        return Robolectric.buildActivity(PlaceActivity::class.java, PlaceActivity.newIntent(app)).setup().get()
    }

    private fun PlaceActivity.shownName(): String {
        val name = findViewById<TextView>(R.id.userNameTextView)
        // The name arrives after a network load. awaitMain idles the main looper in 100 ms rounds
        // and throws "timed out" after 15 s.
        awaitMain { name.text.isNotEmpty() }
        return name.text.toString()
    }

    @Test
    fun `the drawer shows the user and opens the screens its items name`() {
        val screen = signedInScreen()
        // The expected name comes from the profile data standIn holds for this phone.
        assertEquals("Petrov", screen.shownName())
        assertEquals("20000 ${screen.getString(R.string.ruble)}", screen.findViewById<TextView>(R.id.accountBalanceTextView).text.toString())

        val menu = screen.findViewById<NavigationView>(R.id.navigationView).menu
        // Calls the screen's listener directly rather than opening the drawer and tapping the
        // item.
        screen.onNavigationItemSelected(menu.findItem(R.id.nav_choose_car))
        assertEquals(PlaceActivity::class.java.name, nextScreen())
        screen.onNavigationItemSelected(menu.findItem(R.id.nav_bookings))
        assertEquals(BookingHistoryActivity::class.java.name, nextScreen())
        screen.onNavigationItemSelected(menu.findItem(R.id.nav_map_zones))
        assertEquals(ZoneActivity::class.java.name, nextScreen())
        screen.onNavigationItemSelected(menu.findItem(R.id.nav_help))
        // Help opens a dialog fragment rather than an activity, so it is awaited in the fragment
        // manager.
        awaitMain { screen.supportFragmentManager.fragments.any { it is HelpDialogFragment } }

        screen.findViewById<TextView>(R.id.goToProfileTextView).performClick()
        assertEquals(ProfileActivity::class.java.name, nextScreen())
        screen.findViewById<TextView>(R.id.replenishBalanceButton).performClick()
        assertEquals(BuyTimesActivity::class.java.name, nextScreen())
        screen.findViewById<TextView>(R.id.drawerActionButton).performClick()
        assertEquals(AboutAppActivity::class.java.name, nextScreen())
    }

    @Test
    fun `a one-word profile name is shown whole`() {
        // The profile is changed before signedInScreen, so the screen loads the edited name.
        standIn.state.userByPhone(PHONE)!!.getAsJsonObject("profile").addProperty("name", "Ivan")
        assertEquals("Ivan", signedInScreen().shownName())
    }

    companion object {
        const val PHONE = "79990000001"
    }
}
