/*
 * Opens the profile screens as a signed-in user and checks both what the views show and what the
 * backend keeps. Each test signs in, reaches ProfileActivity through the intent openProfile
 * starts, and reads user data back through ProfileApi or standIn's state. The logout and e-mail
 * tests then follow the started intents on to SplashActivity, AuthActivity and
 * ProfileFragmentsActivity.
 */
package profile

import carsharing.anytime.touch
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.repository.ProfileApi
import auth.SignInKoin
import auth.awaitMain
import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.presentation.auth.AuthActivity
import carsharing.anytime.presentation.profile.ProfileActivity
import carsharing.anytime.presentation.profile.ProfileFragmentsActivity
import carsharing.anytime.presentation.splash.SplashActivity
import carsharing.anytime.standIn
import carsharing.anytime.utils.ActivityHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import presenter.ActiveOrdersPresenter

/**
 * The profile screen (job 64), its logout (job 13) and its e-mail section (job 66), opened as the
 * drawer opens them through the nav hub, signed in as the backend stand-in's driver (Ivan Petrov,
 * 79990000001, balance 20000, default card ending 1111, driver@example.com).
 */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var token: String

    @Before
    fun signIn() {
        // Storing the token in ActivityHelper gives the screens a session; the logout test later
        // expects it to be cleared to an empty string.
        token = SignInKoin().signIn()
        ActivityHelper(app).token = token
    }

    /**
     * Fetched fresh on each call by blocking on the single, so later calls see whatever a screen
     * saved; the !! fail the test if the response has no body or no data.
     */
    private fun user() = GlobalContext.get().get<ProfileApi>().getUserData().blockingGet().body()!!.data!!

    /** The drawer's profile entry: the nav hub's openProfile with the loaded user. */
    private fun openProfile(): ProfileActivity {
        // A bare Activity is enough to host the call; the intent it starts is taken from its
        // shadow and built into a set-up ProfileActivity.
        val drawer = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActiveOrdersPresenter().openProfile(drawer, user())
        return Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(drawer).nextStartedActivity).setup().get()
    }

    private fun ProfileActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun `the profile shows the user's name, phone, balance and default card`() {
        val profile = openProfile()
        // The wait is on the card number's masked prefix; the assertions below read the views once
        // that holds.
        awaitMain { profile.text(R.id.cardNumber).startsWith("••••") }

        // A two-word name shows only its last word; the next test covers a name without a space.
        assertEquals("Petrov", profile.text(R.id.userName))
        assertEquals("+7 999 000-00-01", profile.text(R.id.phone))
        assertEquals("20000 ₽", profile.text(R.id.balance))
        assertEquals("•••• 1111", profile.text(R.id.cardNumber))
    }

    @Test
    fun `a one-word name is shown whole`() {
        // Edits the profile in standIn's state before the screen opens, so the load reads the
        // one-word name.
        standIn.state.userByPhone("79990000001")!!.getAsJsonObject("profile").addProperty("name", "Ivan")
        assertEquals("Ivan", openProfile().text(R.id.userName))
    }

    @Test
    fun `confirmed logout ends the session at the backend and on the device and starts sign-in again`() {
        val profile = openProfile()
        profile.findViewById<View>(R.id.logout).performClick()
        awaitMain { profile.supportFragmentManager.fragments.any { it is ActionAlertDialog } }
        val dialog = profile.supportFragmentManager.fragments.filterIsInstance<ActionAlertDialog>().single()
        assertEquals("ВЫЙТИ", dialog.eighthAction?.text)
        dialog.requireView().findViewById<View>(R.id.eighthActionButton).performClick()

        var next: android.content.Intent? = null
        // nextStartedActivity removes the intent from the queue, so the lambda keeps it in next on
        // its first non-null read.
        awaitMain { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        // Logout must drop the token at the backend and leave both copies on the device as empty
        // strings.
        assertFalse(token in standIn.state.tokens)
        assertEquals("", ActivityHelper(app).token)
        assertEquals("", TokenHolder.token)

        // The launcher the hub starts routes a user without a session to sign-in.
        assertEquals(SplashActivity::class.java.name, next!!.component!!.className)
        // With no session left, the splash's routing must start AuthActivity.
        Robolectric.buildActivity(SplashActivity::class.java, next).setup()
        start.awaitMain { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(AuthActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun `the e-mail section refuses a malformed address and saves a valid one`() {
        val profile = openProfile()
        // The personal-data click is made only after the balance is shown.
        awaitMain { profile.text(R.id.balance).isNotEmpty() }
        profile.findViewById<View>(R.id.personalData).performClick()
        val section = Robolectric.buildActivity(ProfileFragmentsActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        val input = section.findViewById<EditText>(R.id.emailInput)
        val save = section.findViewById<View>(R.id.profileFragmentsButton)

        // An address without a dot in its domain is refused with a toast and leaves the backend's
        // e-mail unchanged.
        input.setText("driver@example")
        save.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(section.getString(R.string.profile_email_invalid), ShadowToast.getTextOfLatestToast())
        assertEquals("driver@example.com", user().email)

        input.setText("new@example.com")
        save.performClick()
        awaitMain { user().email == "new@example.com" }
        section.findViewById<View>(R.id.profileFragmentsBack).touch()
        assertTrue(section.isFinishing)
        profile.findViewById<View>(R.id.back).touch()
        assertTrue(profile.isFinishing)
    }
}
