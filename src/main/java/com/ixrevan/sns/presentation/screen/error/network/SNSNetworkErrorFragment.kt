/*
 * Shows the network-error screen: a warning icon, a title, a description and a try-again button
 * whose click goes to the view model. newInstance stores the Error.Network in the arguments
 * bundle. The errorState getter reads it back from there, and the same arguments also reach the
 * view model factory. The view lookups run on each access and return null while the fragment has
 * no view.
 */
package com.ixrevan.sns.presentation.screen.error.network

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.model.Error
import com.ixrevan.sns.core.widget.SNSImageView
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setResultState
import base.BaseErrorFragment
import resources.R
import state.ErrorState

class SNSNetworkErrorFragment : BaseErrorFragment<NetworkErrorViewModel>() {

    companion object {

        private const val ARG_ERROR = "arg_error"

        /**
         * The error goes into the bundle as a Serializable and is read back under the same key by
         * the errorState getter.
         */
        fun newInstance(network: Error.Network): Fragment = SNSNetworkErrorFragment().apply {
            arguments = bundleOf(ARG_ERROR to network)
        }

    }

    override val viewModel: NetworkErrorViewModel by viewModels { NetworkErrorViewModelFactory(this, serviceLocator, arguments) }

    /**
     * This is recomputed on every read. With no arguments, or a non-Network value under the key,
     * the state is built with a null exception.
     */
    override val errorState: ErrorState
        get() = ErrorState.Network((arguments?.getSerializable(ARG_ERROR) as? Error.Network)?.exception)

    override fun getLayoutId(): Int
        = R.layout.sns_screen_error_network

    /**
     * Each access calls findViewById again; before onViewCreated or after the view is destroyed,
     * the result is null and the safe calls below do nothing.
     */
    private val iconView: SNSImageView? get() = view?.findViewById(R.id.iconView)
    private val titleView: TextView? get() = view?.findViewById(R.id.titleView)
    private val descriptionView: TextView? get() = view?.findViewById(R.id.descriptionView)
    private val actionButton: Button? get() = view?.findViewById(R.id.actionButton)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The drawable comes from the SDK icon handler; when no handler is set, null is passed and
        // the view shows no image.
        iconView?.setResultState(SNSStepState.PENDING)
        iconView?.setImageDrawable(SNSMobileSDK.iconHandler?.getIcon(requireContext(), SNSIconHandler.SNSResultIcons.WARNING.imageName))
        descriptionView?.text = str(R.string.sns_error_network_desc)
        titleView?.text = str(R.string.sns_error_network_title)
        actionButton?.text = str(R.string.sns_try_again)
        // Retry handling belongs to onButtonClick in the base view model; this fragment only
        // forwards the click.
        actionButton?.setOnClickListener {
            viewModel.onButtonClick()
        }
    }
}
