/*
 * Shows the result of a code check for an email or phone identifier and lets the user leave the
 * verification flow. newInstance puts the response into the fragment arguments, and onViewCreated
 * reads it back to choose the icon, the message and the button state. A verified status closes the
 * host activity by itself. A rejected status shows a Done button that closes it. Any other status
 * leaves the inflated layout unchanged.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.data.source.applicant.remote.RequestCodeResponse
import com.ixrevan.sns.core.data.source.applicant.remote.Status
import com.ixrevan.sns.core.widget.SNSPrimaryButton
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import java.util.concurrent.TimeUnit
import base.BaseViewModelFragment
import resources.R.drawable as DrawableRes
import resources.R.id as IdRes
import resources.R.layout as LayoutRes
import resources.R.string as StringRes

class SNSCheckStatusFragment : BaseViewModelFragment<SNSCheckStatusViewModel>() {

    companion object {

        /**
         * The "status" key must match the key that onViewCreated reads back.
         */
        fun newInstance(requestCodeResponse: RequestCodeResponse): Fragment {
            val fragment = SNSCheckStatusFragment()
            val args = Bundle()
            args.putParcelable("status", requestCodeResponse)
            fragment.arguments = args
            return fragment
        }
    }

    override val viewModel: SNSCheckStatusViewModel by viewModels()

    override fun getLayoutId(): Int
        = LayoutRes.sns_fragment_verification_status

    /**
     * Looked up on every access, not cached, so it is null whenever the fragment has no view;
     * every use goes through ?.
     */
    private val statusImage: ImageView?
        get() = view?.findViewById(IdRes.statusImage)

    private val statusText: TextView?
        get() = view?.findViewById(IdRes.statusText)

    private val actionButton: SNSPrimaryButton?
        get() = view?.findViewById(IdRes.actionButton)

    /**
     * Does nothing when the fragment is not attached to an SNSAppActivity.
     */
    private fun closeHostActivity() {
        (activity as? SNSAppActivity)?.finishVerification()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the argument is missing, the screen keeps its layout defaults and no click listener
        // is set.
        val status = requireArguments().getParcelable<RequestCodeResponse>("status") ?: return

        // The button is hidden first, so only the REJECTED branch makes it visible.
        actionButton?.visibility = View.GONE
        actionButton?.text = getLocalizedText(StringRes.sns_done_title)
        actionButton?.setOnClickListener {
            closeHostActivity()
        }

        // Any value that is neither VERIFIED nor REJECTED falls through to else and changes
        // nothing.
        when (Status.fromValue(status.status)) {
            Status.VERIFIED -> {
                statusImage?.setSnsStepState(SNSStepState.APPROVED)
                // An identifier type that is neither email nor phone leaves the text empty.
                statusText?.text = when (status.identifierType) {
                    ValidationIdentifierType.EMAIL.type -> getLocalizedText(StringRes.sns_check_email_title)
                    ValidationIdentifierType.PHONE.type -> getLocalizedText(StringRes.sns_check_phone_title)
                    else -> ""
                }
                // The close is posted on the view with a delay of TimeUnit.SECONDS.toMillis(1),
                // which is 1000 ms.
                statusImage?.setImageResource(DrawableRes.sns_ic_done_filled_green_big_40)
                // Close automatically shortly after a successful verification
                view.postDelayed({ closeHostActivity() }, TimeUnit.SECONDS.toMillis(1L))
            }

            Status.REJECTED -> {
                statusImage?.setSnsStepState(SNSStepState.REJECTED)
                statusText?.text = when (status.identifierType) {
                    ValidationIdentifierType.EMAIL.type -> getLocalizedText(StringRes.sns_value_incorrect_email_title)
                    ValidationIdentifierType.PHONE.type -> getLocalizedText(StringRes.sns_value_incorrect_phone_title)
                    else -> ""
                }
                statusImage?.setImageResource(DrawableRes.sns_ic_close_red_40)
                // There is no automatic close here; the user must tap Done.
                actionButton?.visibility = View.VISIBLE
            }

            else -> Unit
        }
    }
}
