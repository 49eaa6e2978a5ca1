/*
 * Bottom-sheet fragment that shows a text passed in at creation, formatted for display, with an OK
 * button that pops it off the parent back stack. newInstance stores the text in the arguments
 * bundle. Dismiss requests go to the hosting activity only when it implements DismissHandler.
 */
package com.ixrevan.sns.presentation.dialogs.bottomsheet

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.common.getStringResource
import com.ixrevan.sns.core.common.formatText
import com.ixrevan.sns.core.common.DismissHandler
import base.BaseViewModelFragment
import resources.R.id as IdRes
import resources.R.layout as LayoutRes
import resources.R.string as StringRes

internal class TermsAndConditionsFragment : BaseViewModelFragment<TermsAndConditionsViewModel>() {

    companion object {

        private const val ARGS_DATA = "ARGS_DATA"

        /**
         * Create the fragment through this method. With the bare constructor, onViewCreated finds
         * no text and leaves the content view unset.
         */
        fun newInstance(data: String): TermsAndConditionsFragment {
            return TermsAndConditionsFragment()
                .apply {
                    arguments = Bundle().apply {
                        putString(ARGS_DATA, data)
                    }
                }
        }

    }

    override val viewModel by viewModels<TermsAndConditionsViewModel>()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(IdRes.btnOk)?.apply {
            // The context is null when the fragment is detached, and then the button text is set
            // to null.
            text = this@TermsAndConditionsFragment.context?.let { getStringResource(it, StringRes.ok) }
            setOnClickListener {
                parentFragmentManager.popBackStack()
            }
        }

        // The button is wired before this early return, so OK still closes the sheet when no text
        // was passed.
        val data = arguments?.getString(ARGS_DATA) ?: return
        view.findViewById<TextView>(IdRes.tvContent)?.apply {
            setText(formatText(data, requireContext()))
        }
    }

    override fun getLayoutId(): Int {
        return LayoutRes.pp_fragment_terms_and_conditions
    }

    override fun onDismissRequested() {
        (activity as? DismissHandler)?.dismiss()
    }

}
