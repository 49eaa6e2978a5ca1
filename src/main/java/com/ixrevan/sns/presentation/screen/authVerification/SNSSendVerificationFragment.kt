/*
 * Shows a screen that collects an email address or a phone number, chosen by the identifier type
 * in the fragment arguments, and asks the view model to send a verification code to it. The click
 * handler and the text watchers validate input and toggle the send button. The view model answers
 * through three LiveData streams: a code result swaps in the code-check screen, config data binds
 * the country picker to the phone field, and an error shows on both input layouts.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout
import base.BaseViewModelFragment
import picker.CountryPicker
import resources.R.id as IdRes
import resources.R.layout as LayoutRes
import resources.R.string as StringRes
import ru.belnolor.core.domain.EmailValidatorImpl

internal class SNSSendVerificationFragment :
    BaseViewModelFragment<SNSEmailVerificationViewModel>() {

    /**
     * Created lazily on first access; the factory gets this fragment's arguments as default args
     * for the saved-state handle.
     */
    override val viewModel: SNSEmailVerificationViewModel by viewModels {
        SNSEmailVerificationViewModelFactory(
            owner = this,
            serviceLocator = serviceLocator,
            defaultArgs = arguments
        )
    }

    override fun getLayoutId(): Int = LayoutRes.sns_fragment_send_verification

    /**
     * Each view getter calls findViewById on every access, so it returns null whenever the
     * fragment has no view, and every caller must tolerate that.
     */
    private val emailInput: TextInputEditText?
        get() = view?.findViewById(IdRes.emailInput)

    private val phoneInput: TextInputEditText?
        get() = view?.findViewById(IdRes.phoneInput)

    private val emailLayout: TextInputLayout?
        get() = view?.findViewById(IdRes.emailLayout)

    private val phoneLayout: SNSFlaggedInputLayout?
        get() = view?.findViewById(IdRes.phoneLayout)

    private val titleView: TextView?
        get() = view?.findViewById(IdRes.title)

    private val descriptionView: TextView?
        get() = view?.findViewById(IdRes.description)

    private val hintView: TextView?
        get() = view?.findViewById(IdRes.hint)

    private val sendButton: Button?
        get() = view?.findViewById(IdRes.sendButton)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView?.text = getLocalizedText(StringRes.sendVerificationTitle)

        // The arguments must hold a ValidationIdentifierType under ARG_VALIDATION_IDENTIFIER, as
        // newInstance stores it, because this cast does not accept null.
        val validationIdentifier =
            arguments?.get(ARG_VALIDATION_IDENTIFIER) as ValidationIdentifierType

        // UNKNOWN falls to the empty branch and leaves the hint and description text unchanged;
        // both input layouts are hidden for it below.
        when (validationIdentifier) {
            ValidationIdentifierType.EMAIL -> hintView?.text = getLocalizedText(StringRes.emailHint)
            ValidationIdentifierType.PHONE -> hintView?.text = getLocalizedText(StringRes.phoneHint)
            else -> {}
        }

        when (validationIdentifier) {
            ValidationIdentifierType.EMAIL -> descriptionView?.text = getLocalizedText(StringRes.emailDescription)
            ValidationIdentifierType.PHONE -> descriptionView?.text = getLocalizedText(StringRes.phoneDescription)
            else -> {}
        }

        phoneLayout?.visibility = if (validationIdentifier == ValidationIdentifierType.PHONE) View.VISIBLE else View.GONE
        emailLayout?.visibility = if (validationIdentifier == ValidationIdentifierType.EMAIL) View.VISIBLE else View.GONE

        emailInput?.hint = getLocalizedString(StringRes.emailInputHint)

        sendButton?.text = getLocalizedText(StringRes.sendButtonText)
        sendButton?.setOnClickListener {
            when (validationIdentifier) {
                ValidationIdentifierType.EMAIL -> {
                    // An invalid email only sets an error on the layout and leaves the button
                    // enabled, so nothing is sent.
                    val isEmailValid = validateEmail(emailInput?.editableText?.toString().orEmpty())
                    if (isEmailValid) {
                        // Disabling the button blocks repeated sends while the request runs.
                        // showError, or for email a valid edit, enables it again.
                        sendButton?.isEnabled = false
                        viewModel.sendVerification(validationIdentifier.type, emailInput?.text.toString())
                    }
                }
                ValidationIdentifierType.PHONE -> {
                    // The phone path sends with no local validation.
                    sendButton?.isEnabled = false
                    viewModel.sendVerification(validationIdentifier.type, phoneInput?.text.toString())
                }
                else -> { /* nothing */ }
            }
        }

        // Each result builds a code-check fragment from the response and hands it to the parent
        // fragment manager for IdRes.container.
        viewModel.codeResult.observe(viewLifecycleOwner) { requestCodeResponse ->
            val checkCodeFragment = SNSCheckVerificationCodeFragment.newInstance(requestCodeResponse)
            // The transaction is not added to the back stack, so pressing back does not undo the
            // replacement.
            parentFragmentManager.beginTransaction().apply {
                replace(IdRes.container, checkCodeFragment, "CheckVerificationCodeFragment")
                commit()
            }
        }
        viewModel.configData.observe(viewLifecycleOwner, ::showCountryPicker)
        // The config request starts after its observer is attached. errorData is observed
        // afterwards, but LiveData replays its latest value to a newly active observer, so an
        // error set in between still reaches showError.
        viewModel.getConfig()
        viewModel.errorData.observe(viewLifecycleOwner, ::showError)

        // Any edit of the phone field clears the error that showError put on it.
        phoneLayout?.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                phoneLayout?.error = null
                phoneLayout?.isErrorEnabled = false
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        })

        emailLayout?.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                emailLayout?.error = null
                emailLayout?.isErrorEnabled = false

                // The button's enabled state follows email validity on every edit, so typing a
                // valid address re-enables it after a failed send.
                sendButton?.isEnabled = EmailValidatorImpl().validate(editable.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        })
    }

    /**
     * Binds the picker to the phone layout with items built from the countries map, or from an
     * empty map when it is null. The default is the first item whose code equals
     * currentCountryCode, or null when none matches.
     */
    private fun showCountryPicker(loadedData: SNSEmailVerificationViewModel.LoadedData) {
        val countryPicker = CountryPicker(requireContext(), loadedData.appConfig)
        phoneLayout?.let { layout ->
            val countryItems =
                SNSCountryPicker.CountryItem.fromMap(
                    loadedData.countriesData.countries.orEmpty()
                )
            val defaultCountry =
                countryItems.firstOrNull { it.code == loadedData.countriesData.currentCountryCode }
            countryPicker.bind(layout, countryItems, defaultCountry)
        }
    }

    /**
     * Maps the exception to a message: API errors use their description, network errors a
     * localized text, unknown ones their localized message, and anything else a fixed string. The
     * message is set on both layouts, the hidden one included, and then the button is re-enabled.
     */
    private fun showError(exception: Exception): Unit {
        val descriptionMessage = when (exception) {
            is SNSException.Api -> exception.description
            is SNSException.Network -> getLocalizedText(StringRes.networkError)
            is SNSException.Unknown -> exception.localizedMessage
            else -> "Unknown exception"
        }
        emailLayout?.error = descriptionMessage
        phoneLayout?.error = descriptionMessage
        sendButton?.isEnabled = true
    }

    /**
     * Sets or clears the email layout error to match the validator's result, and returns that
     * result to the click handler.
     */
    private fun validateEmail(email: String): Boolean {
        val result = EmailValidatorImpl().validate(email)
        if (result) {
            emailLayout?.error = null
        } else {
            emailLayout?.error = getLocalizedText(StringRes.invalidEmail)
        }
        return result
    }

    companion object {
        private const val ARG_VALIDATION_IDENTIFIER = "ValidationIdentifier"

        /**
         * Stores the type as a Serializable under ARG_VALIDATION_IDENTIFIER, which onViewCreated
         * reads back.
         */
        fun newInstance(validationIdentifier: ValidationIdentifierType): Fragment =
            SNSSendVerificationFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_VALIDATION_IDENTIFIER, validationIdentifier)
                }
            }
    }
}
