/*
 * Shows a captcha image and collects the digits the user reads from it, leaving all checking to
 * CaptchaViewModel. On creation it reads the "phone" extra, passes it to initialize, and focuses
 * the input. From then on the screen only mirrors view-model LiveData: the progress bar, the
 * decoded bitmap, the countdown on the new-image button, the validation colours and toasts. Input
 * flows back three ways: each text change goes to onCodeChanged, the keyboard Done action to
 * submitCode, and a completed OTP to verifyCode. When captchaIdData emits, it opens CodeActivity
 * and finishes itself.
 */
package carsharing.anytime.presentation.auth.captcha

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import carsharing.anytime.R
import carsharing.anytime.presentation.auth.CodeActivity
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.utils.EventObserver
import ru.belnolor.util.android.utils.ImageUtil as ImageUtils
import kotlinx.android.synthetic.main.activity_captcha.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.belnolor.util.android.extensions.compatColor

class CaptchaActivity : AppCompatActivity() {

    private val viewModel: CaptchaViewModel by viewModel()
    private val vibrator by lazy { getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_captcha)
        initListeners()

        // A missing extra becomes an empty string, so initialize always receives a non-null value.
        val phone = intent.getStringExtra("phone").orEmpty()
        viewModel.initialize(phone)
        otp_view.requestFocus()
    }

    private fun initListeners() {
        viewModel.viewState.observe(this) { updateProgress(it) }
        // imageLoaded resets the new-image button to its plain black text. remainingSeconds
        // replaces it with a grey countdown that has the second count formatted in.
        viewModel.imageLoaded.observe(this, EventObserver { setTitleMessage(getString(R.string.captcha_generate_new_image), R.color.black) })
        viewModel.remainingSeconds.observe(this, EventObserver { setTitleMessage(getString(R.string.captcha_generate_new_image_second, it), R.color.captcha_grey) })
        // The emitted value is turned into a Bitmap by ImageUtils before display; the view model
        // never hands over a Bitmap.
        viewModel.captchaImage.observe(this, EventObserver { captcha_image.setImageBitmap(ImageUtils.decodeCaptchaImage(it)) })
        // Whatever captchaIdData carries is forwarded to CodeActivity under the "phone" key.
        viewModel.captchaIdData.observe(this, EventObserver { openCodeActivity(it) })
        viewModel.invalidCodeFlag.observe(this, EventObserver { applyValidationState(it) })
        viewModel.errorMessage.observe(this, EventObserver { Toast.makeText(this, it, Toast.LENGTH_LONG).show() })
        // Clearing the text fires afterTextChanged, so the view model then receives onCodeChanged
        // with an empty string.
        viewModel.completeEvent.observe(this, EventObserver { otp_view.text?.clear() })

        otp_view.setOnEditorActionListener(this::onEditorAction)
        back_to_phone.setOnClickListener(this::onBackClicked)
        new_captcha_image.setOnClickListener(this::onResendClicked)
        otp_view.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // A null Editable is sent as an empty string.
                viewModel.onCodeChanged(editable?.toString().orEmpty())
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        otp_view.setOtpCompletionListener(this::onOtpCompleted)
    }

    /**
     * Any state other than loading or normal, such as FinishState, leaves the progress bar as it
     * is.
     */
    private fun updateProgress(state: ViewState?) {
        when (state) {
            ViewState.LoadingState -> progressBar.visibility = View.VISIBLE
            ViewState.NormalState -> progressBar.visibility = View.GONE
            else -> {}
        }
    }

    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the Done action; other actions return false so the default
        // handling applies.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            viewModel.submitCode()
            true
        } else {
            false
        }
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun onResendClicked(view: View) {
        viewModel.onRetry()
    }

    private fun onOtpCompleted(code: String) {
        viewModel.verifyCode(code)
    }

    private fun openCodeActivity(phone: String) {
        val startIntent = Intent(this, CodeActivity::class.java)
        startIntent.putExtra("phone", phone)
        startActivity(startIntent)
        // finish takes this screen off the back stack, so going back from CodeActivity does not
        // return to the captcha.
        finish()
    }

    /**
     * true turns the title, underline and digits red, switches the title to the incorrect-numbers
     * text and vibrates for 300 ms. false restores grey title text, translucent lines and black
     * digits.
     */
    private fun applyValidationState(error: Boolean) {
        title_captcha.setTextColor(compatColor(if (error) R.color.captcha_red else R.color.captcha_grey))
        title_captcha.setText(
            if (error)
                R.string.captcha_title_incorrect_numbers
            else
                R.string.captcha_title_enter_numbers_from_image
        )
        otp_view.setLineColor(
            compatColor(
                if (error) R.color.captcha_red else R.color.translucentBlack
            )
        )

        otp_view.setTextColor(
            compatColor(
                if (error) {
                    R.color.captcha_red
                } else {
                    R.color.black
                }
            )
        )

        if (error) {
            // VibrationEffect exists only from API 26, so older devices use the plain duration
            // overload with the same 300 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(300)
            }
        }
    }

    /**
     * Writes to the new-image button, not to title_captcha; the color argument is a resource id
     * resolved through compatColor.
     */
    private fun setTitleMessage(message: String, color: Int) {
        new_captcha_image.text = message
        new_captcha_image.setTextColor(compatColor(color))
    }
}
