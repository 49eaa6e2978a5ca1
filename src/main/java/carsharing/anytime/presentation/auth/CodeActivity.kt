/*
 * Drives the SMS-code step of sign-in. The user types the code into an OTP field, the completed
 * code goes to CodeViewModel, and the activity reacts to the LiveData the view model publishes. A
 * successful check arrives as FinishState, which registers the device and then opens either the
 * chat or the splash screen. A rejected code turns the field red until it is cleared. A 30-second
 * CountDownTimer gates the resend button, and a captcha demand from a resend hands the phone
 * number to CaptchaActivity and closes this screen.
 */
package carsharing.anytime.presentation.auth

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import carsharing.anytime.R
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.presentation.auth.captcha.CaptchaActivity
import carsharing.anytime.presentation.chat.ChatActivity
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.presentation.splash.SplashActivity
import carsharing.anytime.utils.ActivityHelper
import carsharing.anytime.utils.EventObserver

import com.mukesh.OtpView

import java.text.MessageFormat
import java.util.Locale
import java.util.TimeZone

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

import ru.belnolor.analytics.Analytics

class CodeActivity : AppCompatActivity() {

    private val appAnalytics: AnalyticEvents by inject()

    private val analytics: Analytics by inject()

    private var resendTimer: CountDownTimer? = null
    /**
     * Persists the token delivered through tokenObserver. It is assigned later in onCreate, which
     * is still early enough because LiveData dispatches to observers only once the activity is at
     * least started.
     */
    private lateinit var tokenStorage: ActivityHelper

    private val toastObserver = Observer<String> {
        showToast(it)
    }

    private val tokenObserver = Observer<String> {
        saveToken(it)
    }

    private val viewStateObserver = Observer<ViewState> {
        handleViewState(it)
    }

    val viewModel: CodeViewModel by viewModel()

    /**
     * Returns Settings.Secure.ANDROID_ID, logs it through Timber, and supplies the device id when
     * the device is registered after sign-in.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidDeviceId(): String {
        val deviceId = Settings.Secure.getString(
            applicationContext.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        Timber.d(deviceId)
        return deviceId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code)
        analytics.send(appAnalytics.addCodeScreen())
        // A missing extra becomes an empty string, so verification and resend requests still run,
        // but with an empty phone.
        val phone = intent.getStringExtra("phone") ?: ""


        findViewById<ImageView>(R.id.backButton).setOnClickListener {
            onBackClick()
        }

        viewModel.viewState.observe(this, viewStateObserver)
        viewModel.connectionError.observe(this, toastObserver)
        viewModel.token.observe(this, tokenObserver)
        // Only the resend request raises this. The captcha screen gets the same phone, and this
        // activity finishes so it is not left on the back stack.
        viewModel.captchaRequired.observe(this, EventObserver {
            startActivity(Intent(this, CaptchaActivity::class.java).apply {
                putExtra("phone", phone)
            })
            finish()
        })

        tokenStorage = ActivityHelper(this)
        findViewById<OtpView>(R.id.otpView).requestFocus()

        // Blocks requesting a new code for 30 seconds
        resendTimer = object : CountDownTimer(30_000L, 1_000L) {
            override fun onTick(msLeft: Long) {
                // Each tick hides the resend button again and shows the countdown. The first tick
                // arrives at about 30000 ms, shown as 30, and integer division floors later
                // values, so 29400 ms shows 29.
                findViewById<TextView>(R.id.resend_hint).visibility = View.VISIBLE
                findViewById<TextView>(R.id.resend_countdown).visibility = View.VISIBLE
                findViewById<TextView>(R.id.resend_countdown).text =
                    MessageFormat.format("повторить через {0} секунд", msLeft / 1_000)
                findViewById<Button>(R.id.resend_button).isEnabled = false
                findViewById<Button>(R.id.resend_button).visibility = View.INVISIBLE
            }

            // After 30 seconds the countdown and hint are hidden and the button is shown and
            // enabled again, so a resend is possible only between countdowns.
            override fun onFinish() {
                findViewById<TextView>(R.id.resend_countdown).visibility = View.INVISIBLE
                findViewById<Button>(R.id.resend_button).visibility = View.VISIBLE
                findViewById<Button>(R.id.resend_button)?.isEnabled = true
                findViewById<TextView>(R.id.resend_hint).visibility = View.INVISIBLE
            }
        }

        findViewById<OtpView>(R.id.otpView).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Clearing the field resets the line, digit and hint colours and restores the
                // default prompt, undoing what showCodeError applied after a rejected code.
                if (editable!!.length == 0) {
                    findViewById<OtpView>(R.id.otpView).setLineColor(
                        ContextCompat.getColor(
                            this@CodeActivity,
                            R.color.translucentBlack
                        )
                    )
                    findViewById<OtpView>(R.id.otpView).setTextColor(
                        ContextCompat.getColor(
                            this@CodeActivity,
                            R.color.black
                        )
                    )
                    findViewById<TextView>(R.id.errorText).setTextColor(
                        ContextCompat.getColor(
                            this@CodeActivity,
                            R.color.black
                        )
                    )
                    findViewById<TextView>(R.id.errorText).text = "Код из смс"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Fires once the OTP view is filled; verifyCode still drops any code that is not exactly 4
        // characters.
        findViewById<OtpView>(R.id.otpView).setOtpCompletionListener {
            submitCode(phone, it)
        }
        // Starts the first countdown as soon as the screen opens, so the resend button stays
        // disabled for the first 30 seconds.
        resendTimer?.start()
        findViewById<Button>(R.id.resend_button).setOnClickListener {
            resendCode(phone, it)
        }
        // Carries the rejection text, which handleAuthResponse sets on any unsuccessful authorize
        // response.
        viewModel.invalidCode.observe(this) {
            showCodeError(it)
        }

    }

    /**
     * A null message leaves the screen unchanged. Otherwise the line, digits and hint turn red and
     * the hint shows the message, until afterTextChanged sees the field emptied.
     */
    private fun showCodeError(codeErrorMessage: String?) {
        codeErrorMessage?.let {
            findViewById<OtpView>(R.id.otpView).setLineColor(
                ContextCompat.getColor(
                    this,
                    R.color.red
                )
            )

            findViewById<OtpView>(R.id.otpView).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.red
                )
            )
            findViewById<TextView>(R.id.errorText).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.red
                )
            )
            findViewById<TextView>(R.id.errorText).text = it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.connectionError.removeObserver(toastObserver)
        viewModel.viewState.removeObserver(viewStateObserver)
        // Cancelling stops pending onTick and onFinish calls, which would otherwise look up views
        // of a destroyed activity.
        resendTimer?.cancel()
        resendTimer = null
    }

    private fun onBackClick() {
        onBackPressed()
    }


    private fun submitCode(phone: String, code: String) {
        viewModel.verifyCode(phone, code)
    }

    private fun resendCode(phone: String, view: View) {
        viewModel.requestCode(phone)
        // Restarts the countdown right away, without waiting for the request to succeed or fail.
        resendTimer?.start()
    }


    /**
     * Reads viewModel.status, which handleAuthResponse sets before posting FinishState, so the
     * value is already current here.
     */
    private fun openNextScreen() {
        analytics.send(appAnalytics.authAddCodeSuccessfulEvent())
        // Users still awaiting confirmation are sent to the support chat
        if (viewModel.status.value == "ON_CONFIRMATION") {
            val intent = Intent(this, ChatActivity::class.java)
            // Reads the extra again from the launching intent, so a missing phone reaches the chat
            // as null rather than as the empty string used elsewhere.
            intent.putExtra("phone", getIntent().getStringExtra("phone"))
            startActivity(intent)
        } else {
            startActivity(Intent(this, SplashActivity::class.java))
        }
        // Finishing removes the code screen, so back navigation from the next screen does not
        // return here.
        finish()
    }

    private fun handleViewState(it: ViewState?) {
        it?.let {
            when (it) {
                ViewState.FinishState -> {
                    // Sends ANDROID_ID, the literal platform "Android", the FCM token from
                    // TokenHolder, the default time-zone id such as "Europe/Moscow", the language
                    // code such as "ru", and this package's versionName. The request is not
                    // awaited, so navigation follows immediately.
                    viewModel.registerDevice(
                        getAndroidDeviceId(),
                        "Android",
                        TokenHolder.fcmToken,
                        TimeZone.getDefault().id,
                        Locale.getDefault().language,
                        packageManager.getPackageInfo(packageName, 0).versionName
                    )
                    openNextScreen()
                }
                ViewState.LoadingState -> {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                }
                ViewState.NormalState -> {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
                else -> {

                }
            }
        }
    }

    private fun showToast(it: String?) {
        it?.let {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        }
    }

    private fun saveToken(it: String?) {
        it?.let {
            tokenStorage.token = it
        }
    }

}
