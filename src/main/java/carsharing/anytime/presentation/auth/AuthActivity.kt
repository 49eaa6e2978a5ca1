/*
 * Collects a phone number as a three-character prefix and a dash-formatted number, then hands both
 * to LoginViewModel to start a login or, in add-driver mode, to attach a driver to an order. Text
 * watchers and a key listener on the two fields share the mutable flags below to insert and remove
 * dashes, move focus between fields and show whether the input is complete. The view model's
 * LiveData streams drive everything after submission: loading visibility, error toasts, a captcha
 * screen, the code screen or the additional-agreement screen. onRestart resets the fields and
 * flags to the starting state and reopens the keyboard after a short delay.
 */
package carsharing.anytime.presentation.auth

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import carsharing.anytime.R
import carsharing.anytime.R.id.addDriverGroup
import carsharing.anytime.R.id.closeButton
import carsharing.anytime.R.id.confirmButton
import carsharing.anytime.R.id.confirmButtonLayout
import carsharing.anytime.R.id.descriptionText
import carsharing.anytime.R.id.loginImage
import carsharing.anytime.R.id.loginText
import carsharing.anytime.R.id.phoneNumberInput
import carsharing.anytime.R.id.phonePrefixInput
import carsharing.anytime.R.id.progressBar
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.datasource.entities.MultiDriver
import carsharing.anytime.presentation.auth.captcha.CaptchaActivity
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.presentation.replenishment.WebViewActivity
import carsharing.anytime.utils.EventObserver
import org.koin.android.ext.android.inject
import ru.belnolor.analytics.Analytics
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max

/**
 * One activity serves two modes, chosen by an intent extra read once in onCreate; the mode changes
 * texts, visibility and analytics but not the input handling.
 */
class AuthActivity : AppCompatActivity() {

    /**
     * Builds the intents that start this screen; the extra keys are private, so these methods are
     * the way to pass an order id or select add-driver mode.
     */
    companion object IntentFactory {
        private const val ORDER_ID_EXTRA = "order_id_extra"
        private const val ID_ADD_DRIVER_MODE_EXTRA = "id_add_driver_mode_extra"

        /**
         * Sets both the order id and the add-driver flag, so onCreate sees addDriverMode true and
         * a non-null orderId together.
         */
        fun createAddDriverIntent(context: Context, orderId: String): Intent {
            return Intent(context, AuthActivity::class.java)
                    .putExtra(ORDER_ID_EXTRA, orderId)
                    .putExtra(ID_ADD_DRIVER_MODE_EXTRA, true)
        }

        /**
         * NEW_TASK with CLEAR_TASK drops whatever activities the task already holds, leaving this
         * screen as its only entry.
         */
        fun createClearTaskIntent(context: Context): Intent {
            return Intent(context, AuthActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        }
    }

    /**
     * True only while the prefix field holds exactly three characters; the confirm click and the
     * length-9 highlight both require it.
     */
    private var prefixValid: Boolean = false
    /**
     * Each dash flag stops its dash being appended again when the text passes through that length
     * once more; the key listener clears it when the dash is deleted.
     */
    private var dashAfterThree: Boolean = false
    private var dashAfterSix: Boolean = false
    /**
     * Set when the number field reaches one character; it lets one DEL on the emptied field pass
     * without trimming the prefix.
     */
    private var skipBackspace: Boolean = false

    private val analyticsEvents: AnalyticEvents by inject()
    private val analyticsSdk: Analytics by inject()

    private val viewModel: LoginViewModel by inject()

    private val toastObserver: Observer<String?> = Observer {
        val message = it ?: return@Observer // Ignore nulls
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Leaves this screen before opening the agreement for the added driver, so back navigation
     * does not return here.
     */
    private val addDriverObserver: EventObserver<MultiDriver> = EventObserver {
        finish()
        startActivity(WebViewActivity.createAdditionalAgreementIntent(this, it.agreementUrl, it.id, getString(R.string.accept)))
    }

    /**
     * FinishState opens the code screen, which also finishes this activity; the other two states
     * only toggle the progress bar.
     */
    private val viewStateObserver: Observer<ViewState> = Observer {
        when (it) {
            ViewState.FinishState -> openCodeScreen()
            ViewState.LoadingState -> findViewById<ProgressBar>(progressBar).visibility = VISIBLE
            ViewState.NormalState -> findViewById<ProgressBar>(progressBar).visibility = GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)

        // Both extras are absent when the intent came from createClearTaskIntent, giving a null
        // orderId and login mode.
        val orderId = intent.getStringExtra(ORDER_ID_EXTRA)
        val addDriverMode: Boolean = intent.getBooleanExtra(ID_ADD_DRIVER_MODE_EXTRA, false)

        // Called before any observer is registered, so the view model knows the mode and order
        // before a login can be triggered.
        viewModel.setCaptchaParams(addDriverMode, orderId)

        if (addDriverMode) {
            findViewById<TextView>(descriptionText).text = getString(R.string.add_driver_screen_description)
            findViewById<TextView>(confirmButton).text = getString(R.string.add_driver)
            findViewById<ImageView>(loginImage).visibility = GONE
            findViewById<Group>(addDriverGroup).visibility = VISIBLE
            findViewById<TextView>(loginText).visibility = GONE

            findViewById<ImageView>(closeButton).setOnClickListener { finish() }
        } else {
            // The phone-screen analytics event is sent in login mode only.
            analyticsSdk.send(analyticsEvents.addPhoneScreen())
            findViewById<TextView>(confirmButton).text = getString(R.string.confirm)
            findViewById<ImageView>(loginImage).visibility = VISIBLE
            findViewById<Group>(addDriverGroup).visibility = GONE

            val agreement = resources.getString(R.string.personal_data_processing_confirmation)
            val ss = SpannableString(agreement)
            val agreementLink = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openAgreementPdf()
                }
            }
            // The clickable and colored range runs from offset 43, clamped to the text length, to
            // the end; for a string shorter than 43 characters both ends equal its length, so
            // nothing is clickable.
            ss.setSpan(
                    agreementLink,
                    minOf(43, ss.length),
                    ss.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(ForegroundColorSpan(Color.BLUE), minOf(43, ss.length), ss.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            findViewById<TextView>(descriptionText).text = ss
            // Without LinkMovementMethod the ClickableSpan gets no touch events; the transparent
            // highlight hides the press color on the link.
            findViewById<TextView>(descriptionText).movementMethod = LinkMovementMethod.getInstance()
            findViewById<TextView>(descriptionText).highlightColor = Color.TRANSPARENT
        }

        viewModel.viewState.observe(this, viewStateObserver)
        viewModel.errorMessage.observe(this, toastObserver)
        viewModel.driverResult.observe(this, addDriverObserver)
        // A captcha request from the view model opens the captcha screen while this activity stays
        // in the back stack.
        viewModel.captchaRequest.observe(this, EventObserver { openCaptchaScreen() })

        // Moves the cursor to the end whenever the prefix field gains focus, including when the
        // key listener sends focus back after a DEL.
        findViewById<AppCompatEditText>(phonePrefixInput).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) findViewById<AppCompatEditText>(phonePrefixInput).setSelection(findViewById<AppCompatEditText>(phonePrefixInput).text!!.length)
        }
        findViewById<AppCompatEditText>(phonePrefixInput).requestFocus()
        findViewById<AppCompatEditText>(phonePrefixInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // onTextChanged has already updated prefixValid, so a full three-character prefix
                // moves focus straight to the number field.
                if (s!!.length == 3 && prefixValid) findViewById<AppCompatEditText>(phoneNumberInput).requestFocus()
                if (s.isEmpty()) findViewById<AppCompatEditText>(phonePrefixInput).requestFocus()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                when {
                    // Any non-empty length other than three turns the field to the error color and
                    // invalidates the prefix; an empty field matches no branch and keeps the
                    // previous color and flag.
                    s != null && s.isNotEmpty() -> when {
                        s.length == 3 -> {
                            prefixValid = true
                            findViewById<AppCompatEditText>(phonePrefixInput).background.mutate().setColorFilter(ContextCompat.getColor(this@AuthActivity, R.color.black), PorterDuff.Mode.SRC_ATOP)
                            findViewById<AppCompatEditText>(phonePrefixInput).setTextColor(ContextCompat.getColor(this@AuthActivity, R.color.black))
                        }
                        else -> {
                            prefixValid = false
                            findViewById<AppCompatEditText>(phonePrefixInput).background.mutate().setColorFilter(ContextCompat.getColor(this@AuthActivity, R.color.colorAuthBgError), PorterDuff.Mode.SRC_ATOP)
                            findViewById<AppCompatEditText>(phonePrefixInput).setTextColor(ContextCompat.getColor(this@AuthActivity, R.color.colorAuthBgError))
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        })

        // Each change first resets the confirm button to the gray look; only reaching length 9
        // with a valid prefix repaints it black with white text.
        findViewById<AppCompatEditText>(phoneNumberInput).addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<LinearLayout>(confirmButtonLayout).setBackgroundColor(Color.WHITE)
                findViewById<TextView>(confirmButton).setTextColor(ContextCompat.getColor(this@AuthActivity, R.color.colorPhoneBtnGray))

                // Typing "123" appends a dash, giving "123-"; at "123-45" another dash gives
                // "123-45-", and two more digits reach the full length 9. The setText calls
                // re-enter this watcher at lengths 4 and 7, which match no branch.
                when (s?.length) {
                    1 -> skipBackspace = true
                    3 -> if (!dashAfterThree) {
                        findViewById<AppCompatEditText>(phoneNumberInput).setText(findViewById<AppCompatEditText>(phoneNumberInput).text.toString() + "-")
                        findViewById<AppCompatEditText>(phoneNumberInput).setSelection(findViewById<AppCompatEditText>(phoneNumberInput).text!!.length)
                        dashAfterThree = true
                    }
                    6 -> if (!dashAfterSix) {
                        findViewById<AppCompatEditText>(phoneNumberInput).setText(findViewById<AppCompatEditText>(phoneNumberInput).text.toString() + "-")
                        findViewById<AppCompatEditText>(phoneNumberInput).setSelection(findViewById<AppCompatEditText>(phoneNumberInput).text!!.length)
                        dashAfterSix = true
                    }
                    // Length 9 is seven digits plus the two inserted dashes; the highlight is
                    // visual only, since the click handler checks the same condition itself.
                    9 -> if (prefixValid) {
                        findViewById<LinearLayout>(confirmButtonLayout).setBackgroundColor(Color.BLACK)
                        findViewById<TextView>(confirmButton).setTextColor(Color.WHITE)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) = Unit
        })

        // Handles DEL across both fields and around the inserted dashes; it always returns false,
        // so every key is still passed on to the field's default handling.
        findViewById<AppCompatEditText>(phoneNumberInput).setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_DEL && findViewById<AppCompatEditText>(phoneNumberInput).text.toString() == "") {
                // With the number field empty, DEL removes the last prefix character and moves
                // focus back, e.g. "912" becomes "91"; on an empty prefix the end index is clamped
                // to 0 and the text stays empty.
                if (!skipBackspace) {
                    findViewById<AppCompatEditText>(phonePrefixInput).setText(findViewById<AppCompatEditText>(phonePrefixInput).text?.subSequence(0, max(findViewById<AppCompatEditText>(phonePrefixInput).text?.length?.minus(1) ?: 0, 0))?.toString())
                    findViewById<AppCompatEditText>(phonePrefixInput).requestFocus()
                } else {
                    skipBackspace = false
                }
            }
            // A six-character text such as "123-45" is cut to "123-4" and dashAfterSix cleared, so
            // typing back up to six characters appends the second dash again.
            when (keyCode) {
                KeyEvent.KEYCODE_DEL -> if (findViewById<AppCompatEditText>(phoneNumberInput).text?.length == 6) {
                    findViewById<AppCompatEditText>(phoneNumberInput).setText(findViewById<AppCompatEditText>(phoneNumberInput).text?.subSequence(0, 5)?.toString())
                    findViewById<AppCompatEditText>(phoneNumberInput).setSelection(findViewById<AppCompatEditText>(phoneNumberInput).text!!.length)
                    dashAfterSix = false
                }
            }
            when (keyCode) {
                // The same for the first dash: "123" is cut to "12" and dashAfterThree cleared.
                KeyEvent.KEYCODE_DEL -> if (findViewById<AppCompatEditText>(phoneNumberInput).text?.length == 3) {
                    findViewById<AppCompatEditText>(phoneNumberInput).setText(findViewById<AppCompatEditText>(phoneNumberInput).text?.subSequence(0, 2)?.toString())
                    findViewById<AppCompatEditText>(phoneNumberInput).setSelection(findViewById<AppCompatEditText>(phoneNumberInput).text!!.length)
                    dashAfterThree = false
                }
            }
            false
        }

        findViewById<LinearLayout>(confirmButtonLayout).isEnabled = false
        findViewById<TextView>(confirmButton).setOnClickListener {
            // This is the real input check; the colors set by the watchers do not block the click.
            if (findViewById<AppCompatEditText>(phoneNumberInput).text.toString().length == 9 && prefixValid) {
                val prefix = findViewById<AppCompatEditText>(phonePrefixInput).text.toString()
                val number = findViewById<AppCompatEditText>(phoneNumberInput).text.toString()
                viewModel.login(prefix, number)

                // The add-phone button analytics event is sent in login mode only, after login has
                // been requested.
                if (!addDriverMode) {
                    analyticsSdk.send(analyticsEvents.authAddPhoneButtonEvent())
                }
            }
        }
    }

    /**
     * Detaches two of the observers explicitly; all observers were registered with this activity
     * as lifecycle owner.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.viewState.removeObserver(viewStateObserver)
        viewModel.errorMessage.removeObserver(toastObserver)
    }

    /**
     * Restores the starting input state when the user returns to this screen, e.g. back from the
     * captcha screen.
     */
    override fun onRestart() {
        super.onRestart()
        // The flags are cleared before the setText calls below, so the watchers run those calls
        // against the reset state.
        skipBackspace = false
        dashAfterThree = false
        dashAfterSix = false

        // Setting "9" runs the prefix watcher with length 1, which paints the error color and
        // clears prefixValid; the block below must come after it to paint the field black again.
        findViewById<AppCompatEditText>(phonePrefixInput).setText("9")
        // Emptying the number field also makes its watcher reset the confirm button to gray.
        findViewById<AppCompatEditText>(phoneNumberInput).setText("")

        findViewById<AppCompatEditText>(phonePrefixInput).also {
            it.background.mutate().setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP)
            it.setTextColor(ContextCompat.getColor(this, R.color.black))
        }

        prefixValid = false

        findViewById<LinearLayout>(confirmButtonLayout).setBackgroundColor(Color.WHITE)
        findViewById<TextView>(confirmButton).setTextColor(ContextCompat.getColor(this, R.color.colorPhoneBtnGray))

        findViewById<AppCompatEditText>(phonePrefixInput).requestFocus()

        // Timer fires 200 ms later, after focus was requested above, and hands the work to the UI thread.
        val timer = Timer()
        // The task cancels its own timer on the first run, so it runs once and the timer's thread
        // does not outlive it.
        val task = object : TimerTask() {
            override fun run() {
                timer.cancel()
                runOnUiThread {
                    // The check skips showing the keyboard when the activity was destroyed during
                    // the 200 ms delay.
                    if (!isDestroyed) {
                        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                                .showSoftInput(findViewById<AppCompatEditText>(phonePrefixInput), InputMethodManager.SHOW_IMPLICIT)
                    }
                }
            }
        }

        timer.schedule(task, 200)
    }

    /**
     * Passes the phone value held by the view model; this activity stays open underneath.
     */
    private fun openCaptchaScreen() {
        val intent = Intent(this, CaptchaActivity::class.java)
        intent.putExtra("phone", viewModel.phone)
        startActivity(intent)
    }

    /**
     * Finishes after starting the code screen, so back from there does not return to phone entry.
     */
    private fun openCodeScreen() {
        val intent = Intent(this, CodeActivity::class.java)
        intent.putExtra("phone", viewModel.phone)
        startActivity(intent)
        finish()
    }

    /**
     * Public because the ClickableSpan created in onCreate calls it; it opens a fixed document
     * address in WebViewActivity along with the label for its accept button.
     */
    fun openAgreementPdf() {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", "https://docs.google.com/gview?embedded=true&url=https://storage.company.example/legal/consent.pdf")
        intent.putExtra("accept_button", "Принимаю")
        startActivity(intent)
    }
}
