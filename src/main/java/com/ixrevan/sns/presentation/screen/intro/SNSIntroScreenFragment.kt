/*
 * Shows instructions for a verification step before it starts and moves the flow on when the
 * action button is pressed. newInstance packs the step, scene, document type and back behaviour
 * into the arguments, and the getters below read them back. onViewCreated fills the container with
 * a custom view from the SDK handler or with SNSIntroHelper's default views. It then sets up the
 * button and finally hands the finished view to the screen handler.
 */
package com.ixrevan.sns.presentation.screen.intro

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import base.BaseViewModelFragment
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.common.FlowCallback
import com.ixrevan.sns.core.data.listener.SNSInstructionsViewHandler
import com.ixrevan.sns.core.presentation.intro.SNSIntroHelper
import resources.R
import state.ErrorState

class SNSIntroScreenFragment : BaseViewModelFragment<IntroViewModel>() {

    companion object {
        private const val ARG_STEP = "sns_param_step"
        private const val ARG_SCENE = "sns_param_scene"
        private const val ARG_IDDOC_TYPE = "sns_param_iddoctype"
        private const val ARG_CANCEL_ON_BACK = "sns_param_cancel_on_back"

        /**
         * A null idDocType is stored as a null string in the bundle and later read back as empty.
         */
        fun newInstance(step: String, scene: String, idDocType: String?, cancelOnBack: Boolean) = SNSIntroScreenFragment().apply {
            arguments = bundleOf(
                ARG_STEP to step,
                ARG_SCENE to scene,
                ARG_IDDOC_TYPE to idDocType,
                ARG_CANCEL_ON_BACK to cancelOnBack
            )
        }
    }

    override val viewModel: IntroViewModel by viewModels { IntroViewModelFactory(this, serviceLocator, arguments) }

    override fun getLayoutId(): Int = R.layout.sns_fragment_intro

    /**
     * Missing arguments become empty strings, so the helper and handler never receive null.
     */
    private val step get() = arguments?.getString(ARG_STEP).orEmpty()
    private val scene get() = arguments?.getString(ARG_SCENE).orEmpty()
    private val idDocType get() = arguments?.getString(ARG_IDDOC_TYPE).orEmpty()
    /**
     * getBoolean gives false for an absent key, and the elvis covers a null arguments bundle.
     */
    private val cancelOnBack get() = arguments?.getBoolean(ARG_CANCEL_ON_BACK) ?: false

    /**
     * When cancelOnBack is true, the host activity must implement FlowCallback; otherwise the back
     * press is swallowed and nothing happens.
     */
    override fun onBackPressed() {
        if(cancelOnBack) {
            (activity as? FlowCallback)?.onBack(ErrorState.Back())
        } else {
            super.onBackPressed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val container = view.findViewById<ViewGroup>(R.id.container)

        val introHelper = SNSIntroHelper(
            requireContext(),
            step,
            scene,
            idDocType
        )

        // Falls back to the default instructions when no custom view could be added
        SNSMobileSDK.getInstructionsViewHandler()?.let { handler ->
            handler.getView(requireContext(), step, idDocType, scene, SNSInstructionsViewHandler.Position.FULLSCREEN.value)?.let {
                container?.addView(it, ViewGroup.MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT))
            }
        } ?: run {
            // The chain above yields null both when there is no handler and when getView returns
            // null, so either case lands here. Existing children are cleared before the defaults
            // are added.
            container?.removeAllViews()
            // Null helper views are skipped, and each remaining view gets the common bottom margin
            // as spacing.
            introHelper.getViews().filterNotNull().forEach {
                container?.addView(it, ViewGroup.MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                    bottomMargin = resources.getDimensionPixelSize(R.dimen.sns_margin_common)
                })
            }
        }

        // The button label comes from the same helper even when a custom instructions view is
        // shown.
        view.findViewById<Button>(R.id.actionButton)?.apply {
            text = introHelper.getActionText()
            setOnClickListener {
                (activity as? FlowCallback)?.onNext()
            }
        }

        // This is called last, so the screen handler sees the container and button already
        // populated.
        SNSMobileSDK.getScreenHandler()?.onViewCreated(view)
    }

}
