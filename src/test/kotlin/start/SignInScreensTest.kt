package start

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import carsharing.anytime.R
import carsharing.anytime.presentation.auth.AuthActivity
import carsharing.anytime.presentation.auth.CodeActivity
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
 * Sign-in through its screens (jobs 8 and 10) as the start opens them: the phone screen sends the
 * code and opens the code screen, and the right code saves the session and goes back to the start.
 */
@RunWith(RobolectricTestRunner::class)
class SignInScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun nextScreen(): Intent {
        var next: Intent? = null
        awaitMain { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun `a typed phone gets a code and the code signs in and starts the app again`() {
        val auth = Robolectric.buildActivity(AuthActivity::class.java, AuthActivity.createClearTaskIntent(app)).setup().get()
        auth.findViewById<EditText>(R.id.phonePrefixInput).setText("999")
        val number = auth.findViewById<EditText>(R.id.phoneNumberInput)
        "0000001".forEach { number.append(it.toString()) }
        assertEquals("000-00-01", number.text.toString())
        auth.findViewById<TextView>(R.id.confirmButton).performClick()

        val codeScreen = nextScreen()
        assertEquals(CodeActivity::class.java.name, codeScreen.component!!.className)
        assertEquals(PHONE, codeScreen.getStringExtra("phone"))
        assertTrue(auth.isFinishing)

        val code = Robolectric.buildActivity(CodeActivity::class.java, codeScreen).setup().get()
        code.findViewById<OtpView>(R.id.otpView).setText(standIn.sentCode(PHONE))

        assertEquals(SplashActivity::class.java.name, nextScreen().component!!.className)
        assertTrue(ActivityHelper(app).token.isNotEmpty())
    }

    companion object {
        const val PHONE = "79990000001"
    }
}
