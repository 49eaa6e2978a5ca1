/*
 * Drives sign-in through the real screens. askCode builds AuthActivity, types the phone digit by
 * digit and confirms. nextScreen waits for the next started activity, which the test then builds
 * itself to continue the flow. One test enters standIn's code and expects SplashActivity and a
 * saved token. The other asks three times and expects CaptchaActivity, whose digits lead to a code
 * being sent.
 */
package start

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import carsharing.anytime.R
import carsharing.anytime.presentation.auth.AuthActivity
import carsharing.anytime.presentation.auth.CodeActivity
import carsharing.anytime.presentation.auth.captcha.CaptchaActivity
import carsharing.anytime.presentation.splash.SplashActivity
import carsharing.anytime.standIn
import carsharing.anytime.utils.ActivityHelper
import com.mukesh.OtpView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Sign-in through its screens (jobs 8, 9 and 10) as the start opens them: the phone screen sends the
 * code and opens the code screen, and the right code saves the session and goes back to the start;
 * the stand-in's demand for a captcha opens the captcha screen instead.
 */
@RunWith(RobolectricTestRunner::class)
class SignInScreensTest {
    /**
     * Activity starts made through the application context are recorded on this object's shadow.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The starts here follow network calls, so nextScreen waits through awaitMain. It keeps the
     * intent inside the condition because reading nextStartedActivity removes it.
     */
    private fun nextScreen(): Intent {
        var next: Intent? = null
        awaitMain { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /** The phone screen with the number typed as a user types it and confirmed. */
    private fun askCode(): AuthActivity {
        // The clear-task intent is the one the app itself builds for this screen.
        val auth = Robolectric.buildActivity(AuthActivity::class.java, AuthActivity.createClearTaskIntent(app)).setup().get()
        auth.findViewById<EditText>(R.id.phonePrefixInput).setText("999")
        val number = auth.findViewById<EditText>(R.id.phoneNumberInput)
        "0000001".forEach { number.append(it.toString()) }
        assertEquals("000-00-01", number.text.toString())
        auth.findViewById<TextView>(R.id.confirmButton).performClick()
        return auth
    }

    @Test
    fun `a typed phone gets a code and the code signs in and starts the app again`() {
        val auth = askCode()

        val codeScreen = nextScreen()
        assertEquals(CodeActivity::class.java.name, codeScreen.component!!.className)
        // The extra is the digit 7, then the typed prefix, then the seven digits, which equals
        // PHONE.
        assertEquals(PHONE, codeScreen.getStringExtra("phone"))
        // The phone screen finishes once the code screen is opened.
        assertTrue(auth.isFinishing)

        val code = Robolectric.buildActivity(CodeActivity::class.java, codeScreen).setup().get()
        // Setting the OTP text alone submits the code.
        code.findViewById<OtpView>(R.id.otpView).setText(standIn.sentCode(PHONE))

        assertEquals(SplashActivity::class.java.name, nextScreen().component!!.className)
        // A non-empty saved token shows the session was stored before the restart.
        assertTrue(ActivityHelper(app).token.isNotEmpty())
    }

    @Test
    fun `the third code asked for within ten minutes opens the captcha screen, whose digits send the code`() {
        // Each of the first two requests still opens the code screen.
        repeat(2) { askCode(); assertEquals(CodeActivity::class.java.name, nextScreen().component!!.className) }
        // Clearing the recorded codes means the null check below shows that the third request sent
        // no code.
        standIn.state.sentCodes.clear()
        askCode()
        val captchaScreen = nextScreen()
        assertEquals(CaptchaActivity::class.java.name, captchaScreen.component!!.className)
        assertEquals(null, standIn.sentCode(PHONE))

        val captcha = Robolectric.buildActivity(CaptchaActivity::class.java, captchaScreen).setup().get()
        // standIn learns the captcha's digits only once the captcha screen has requested them.
        awaitMain { standIn.captchaCode(PHONE) != null }
        captcha.findViewById<OtpView>(R.id.otp_view).setText(standIn.captchaCode(PHONE))
        assertEquals(CodeActivity::class.java.name, nextScreen().component!!.className)
        // A code is recorded again only after the captcha is passed.
        assertTrue(standIn.sentCode(PHONE) != null)
    }

    companion object {
        const val PHONE = "79990000001"
    }
}
