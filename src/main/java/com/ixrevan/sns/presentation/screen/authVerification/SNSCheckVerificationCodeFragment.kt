/*
 * Runs the screen where the user types a verification code sent to an email or phone, and reacts
 * to the outcome. The RequestCodeResponse passed in the arguments is stored as the view model's
 * lastResponse in onCreate. onViewCreated reads it to size the pin field, fill the texts and start
 * a resend countdown. The view model's LiveData then feeds back: new request results replace
 * lastResponse, check results go through onStatusChanged into handleResponse, and errors appear on
 * the input layout. A VERIFIED or REJECTED check replaces this fragment with
 * SNSCheckStatusFragment.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import base.BaseViewModelFragment
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.core.common.showKeyboard
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.core.data.source.applicant.remote.RequestCodeResponse
import com.ixrevan.sns.core.data.source.applicant.remote.Status
import com.ixrevan.sns.core.widget.pincode.SNSPinField
import com.ixrevan.sns.core.widget.pincode.SNSSquarePinField
import java.util.concurrent.TimeUnit
import resources.R

internal class SNSCheckVerificationCodeFragment : BaseViewModelFragment<SNSCheckVerificationCodeViewModel>() {

    companion object {

        /**
         * Tick interval of the resend countdown, 1000 ms.
         */
        private val ONE_SEC = TimeUnit.SECONDS.toMillis(1)

        /**
         * Stores the response under "RESULT", the key onCreate reads back.
         */
        fun newInstance(response: RequestCodeResponse): Fragment {
            return SNSCheckVerificationCodeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("RESULT", response)
                }
            }
        }
    }

    /**
     * These view getters look the view up on each access and yield null when no view exists.
     */
    private val inputLayout: TextInputLayout?
        get() = view?.findViewById(R.id.inputLayoutCheckCode)

    private val pinField: SNSSquarePinField?
        get() = view?.findViewById(R.id.pinSNSCheck)

    /**
     * Built on first access, so the duration comes from lastResponse at that moment, or 60 s if
     * absent. Later responses from resending do not change it, because the same timer object is
     * reused.
     */
    private val resendTimer by lazy {
        object : CountDownTimer(
            TimeUnit.SECONDS.toMillis(viewModel.lastResponse.timeToResendInSec ?: 60),
            ONE_SEC
        ) {
            override fun onTick(millisUntilFinished: Long) {
                // Seconds within the current minute, shown as "m:ss"
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                // For example, 125000 ms left gives 2 minutes and 125 % 60 = 5 seconds, shown as
                // "2:05".
                val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)

                val sec = formatSeconds(seconds)
                // Ticks can arrive after the fragment is detached, so UI and resource access is
                // skipped then.
                if (isAdded) {
                    buttonResend?.isEnabled = false
                    buttonResend?.text = getLocalizedText(R.string.idensic_verification_check_button_resend_txt)
                        .toString()
                        .replace(
                            oldValue = "{time}",
                            newValue = "$minutes:$sec",
                        )
                }
            }

            override fun onFinish() {
                if (isAdded) {
                    buttonResend?.isEnabled = true
                    buttonResend?.text = getLocalizedText(R.string.idensic_phone_verification_button)
                        .toString()
                }
            }
        }
    }

    private val titleView: TextView?
        get() = view?.findViewById(R.id.title)

    private val buttonResend: TextView?
        get() = view?.findViewById(R.id.buttonResendCode)

    private val descriptionView: TextView?
        get() = view?.findViewById(R.id.description)

    private val helperView: TextView?
        get() = view?.findViewById(R.id.helper)

    /**
     * Parsed once from the response present at first access.
     */
    private val identifierType: ValidationIdentifierType by lazy { ValidationIdentifierType.parse(viewModel.lastResponse.identifierType) }

    override val viewModel: SNSCheckVerificationCodeViewModel by viewModels<SNSCheckVerificationCodeViewModel> {
        SNSCheckVerificationViewModelFactory(this, serviceLocator, arguments)
    }

    /**
     * Pads to two digits, so 5 becomes "05".
     */
    private fun formatSeconds(seconds: Long): String = "%02d".format(seconds)

    override fun getLayoutId(): Int {
        return R.layout.sns_fragment_check_code
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated and the lazy fields, which all read lastResponse. It runs
        // on every creation and replaces any newer response held by the view model.
        viewModel.lastResponse = requireArguments()["RESULT"] as RequestCodeResponse
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no code length this returns early, so no texts, listeners, timer or observers are
        // set up.
        pinField?.numberOfFields = viewModel.lastResponse.verificationCodeLength ?: return
        titleView?.text = getLocalizedText(R.string.idensic_phone_verification_title)
        when (identifierType) {
            ValidationIdentifierType.EMAIL -> {
                helperView?.text = getLocalizedText(R.string.idensic_email_verification_helper_sent)
            }
            ValidationIdentifierType.PHONE -> {
                helperView?.text = getLocalizedText(R.string.idensic_phone_verification_helper_sent)
            }
            else -> { /* no-op */
            }
        }
        // The placeholder is identifierType.type wrapped in braces, replaced by the identifier or
        // by an empty string. UNKNOWN leaves the description as laid out.
        when (identifierType) {
            ValidationIdentifierType.EMAIL -> {
                descriptionView?.text = getLocalizedText(R.string.idensic_email_verification_message)
                    .toString()
                    .replace(
                        oldValue = "{${identifierType.type}}",
                        newValue = viewModel.lastResponse.identifier.orEmpty(),
                    )
            }
            ValidationIdentifierType.PHONE -> {
                descriptionView?.text = getLocalizedText(R.string.idensic_phone_verification_message)
                    .toString()
                    .replace(
                        oldValue = "{${identifierType.type}}",
                        newValue = viewModel.lastResponse.identifier.orEmpty(),
                    )
            }
            else -> { /* no-op */
            }
        }
        buttonResend?.text = getLocalizedText(R.string.idensic_phone_verification_button)
        // Once all fields are filled, the code is checked against the current response id, or an
        // empty id if none.
        pinField?.onTextCompleteListener = object : SNSPinField.OnTextCompleteListener {
            override fun onTextComplete(code: String): Boolean {
                viewModel.checkCode(viewModel.lastResponse.id.orEmpty(), code)
                return false
            }
        }
        pinField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clears a shown error as soon as the user edits the code.
                inputLayout?.error = null
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        buttonResend?.setOnClickListener { onResendClick(it) }

        // Keeps the resend button disabled until the first countdown ends.
        startResendTimer()

        pinField?.showKeyboard()

        // Bound to the view lifecycle, so observers stop with the view and resubscribe when it is
        // recreated.
        viewModel.requestResult.observe(viewLifecycleOwner, ::onCodeRequested)
        viewModel.checkResult.observe(viewLifecycleOwner, ::onStatusChanged)
        viewModel.checkError.observe(viewLifecycleOwner, ::onErrorChanged)
    }

    override fun onDestroyView() {
        // Stops ticks that would otherwise keep running after the view is gone.
        resendTimer.cancel()
        super.onDestroyView()
    }

    private fun onResendClick(v: View?) {
        // Restarting first disables the button at once, before the new request is sent.
        startResendTimer()
        inputLayout?.error = null
        viewModel.sendVerification(
            identifierType = viewModel.lastResponse.identifierType.orEmpty(),
            identifier = viewModel.lastResponse.identifier.orEmpty(),
        )
    }

    private fun startResendTimer() {
        // Cancelling first means a restart always counts down from the full duration with a single
        // active countdown.
        resendTimer.cancel()
        resendTimer.start()
    }

    private fun onCodeRequested(result: RequestCodeResponse) {
        // Later code checks use the new response's id. identifierType stays as first parsed.
        viewModel.lastResponse = result
    }

    private fun onStatusChanged(result: RequestCodeResponse) {
        // LiveData redelivers its last value to a new view. Remembering the handled object in the
        // view model prevents the error or the navigation from being applied twice. Statuses other
        // than RETRY, VERIFIED and REJECTED are ignored.
        if (result === viewModel.handledStatus) return
        viewModel.handledStatus = result
        when (Status.fromValue(result.status)) {
            Status.RETRY -> handleResponse(result)
            Status.VERIFIED,
            Status.REJECTED -> handleResponse(result)
            else -> {
            }
        }
    }

    private fun onErrorChanged(e: Exception?) {
        if (e != null) {
            showError(e)
        }
    }

    private fun handleResponse(response: RequestCodeResponse) {
        // The transaction is only committed in the VERIFIED and REJECTED branch.
        val transaction = parentFragmentManager.beginTransaction()
        when (Status.fromValue(response.status)) {
            Status.CREATED -> {}
            Status.UNKNOWN -> {
                pinField?.setText("")
                inputLayout?.error = when (identifierType) {
                    ValidationIdentifierType.EMAIL -> getLocalizedText(R.string.idensic_error_sns_sent_something_wrong_email)
                    ValidationIdentifierType.PHONE -> getLocalizedText(R.string.idensic_error_sns_sent_something_wrong_phone)
                    ValidationIdentifierType.UNKNOWN -> ""
                }
            }

            Status.RETRY -> {
                // Clears the entered code so the user can type a new one, and shows the retry
                // message.
                pinField?.setText("")
                inputLayout?.error = getLocalizedText(R.string.idensic_error_retry_code)
            }

            Status.VERIFIED,
            Status.REJECTED -> {
                // Added to the back stack so that back navigation returns to this screen.
                transaction.replace(R.id.container, SNSCheckStatusFragment.newInstance(response), "SNSCheckStatusFragment")
                transaction.addToBackStack(null)
                transaction.commit()
            }
        }
    }

    private fun showError(e: Exception) {
        // The exception type decides the message: the API description, a localized network text,
        // the exception's own message, or a fixed fallback.
        inputLayout?.error = when (e) {
            is SNSException.Api -> e.description
            is SNSException.Network -> getLocalizedText(R.string.idensic_error_network)
            is SNSException.Unknown -> e.localizedMessage
            else -> "Unknown exception"
        }
    }
}
