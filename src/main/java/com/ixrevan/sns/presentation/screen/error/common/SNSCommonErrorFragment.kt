/*
 * Shows the generic failure screen and hands its button press to the view model's returnResult.
 * newInstance stores an Error.Common in the arguments under "arg_error". createError reads it back
 * as a Failure, and the same arguments reach the view model factory as default arguments.
 * onViewCreated fills the icon, title, description and button after the base class has handled the
 * view, and the widget getters look the views up on each access.
 */
package com.ixrevan.sns.presentation.screen.error.common

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import base.BaseErrorFragment
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.common.resolve
import com.ixrevan.sns.core.common.urlClicks
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.model.Error
import com.ixrevan.sns.core.widget.SNSImageView
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.bind
import resources.R.id as IdRes
import resources.R.layout as LayoutRes
import resources.R.string as StringRes
import result.CompletionResult

internal class SNSCommonErrorFragment : BaseErrorFragment<CommonErrorViewModel>() {

    override val viewModel by viewModels<CommonErrorViewModel> {
        CommonErrorViewModelFactory(
            owner = this,
            serviceLocator = serviceLocator(),
            defaultArgs = arguments
        )
    }

    override fun getLayoutId(): Int = LayoutRes.sns_fragment_error_common

    /**
     * Yields a Failure with a null exception when the argument is absent or is not an
     * Error.Common.
     */
    override fun createError(): CompletionResult {
        return CompletionResult.Failure(
            (arguments?.getSerializable("arg_error") as? Error.Common)?.exception
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        icon?.bind(SNSStepState.REJECTED)
        // With no icon handler set, null is passed and the drawable is cleared.
        icon?.setImageDrawable(
            SNSMobileSDK.iconHandler?.getIcon(
                requireContext(),
                SNSIconHandler.SNSResultIcons.FAILURE.imageName
            )
        )
        titleView?.text =
            text(StringRes.errorGenericTitle).resolve(requireContext())
        descriptionView?.text =
            text(StringRes.errorGenericDescription).resolve(requireContext())
        // Links clicked in the description go to the view model's openUrl.
        descriptionView?.urlClicks { viewModel.openUrl(it) }
        actionButton?.text = string(StringRes.errorGenericButton)
        actionButton?.setOnClickListener { viewModel.returnResult() }
    }


    /**
     * Each getter searches the current view anew, so all return null before the view exists or
     * after it is destroyed.
     */
    private val icon: SNSImageView?
        get() = view?.findViewById(IdRes.icon)

    private val titleView: TextView?
        get() = view?.findViewById(IdRes.title)

    private val descriptionView: TextView?
        get() = view?.findViewById(IdRes.description)

    private val actionButton: Button?
        get() = view?.findViewById(IdRes.actionButton)

    companion object {
        fun newInstance(error: Error.Common): Fragment {
            val fragment: Fragment = SNSCommonErrorFragment()
            val bundle = Bundle()
            bundle.putSerializable("arg_error", error)
            fragment.arguments = bundle
            return fragment
        }
    }
}
