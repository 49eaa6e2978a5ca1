/*
 * Routes the applicant to a documents screen according to the status its view model reports. The
 * view model is built from the fragment, the service locator and the fragment arguments. Two
 * observers tie its state to the UI: loading toggles the host activity's progress indicator, and
 * applicant state swaps a child fragment into the container. The Skip status closes the host
 * activity instead of showing a screen.
 */
package com.ixrevan.sns.presentation.screen.verification

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import base.BaseViewModelFragment
import com.ixrevan.sns.core.common.SNSHostActivity
import com.ixrevan.sns.core.data.model.ApplicantStatus
import com.ixrevan.sns.presentation.screen.documents.require.SNSRequireDocumentsFragment
import com.ixrevan.sns.presentation.screen.documents.reviewed.SNSReviewedDocumentsFragment
import com.ixrevan.sns.presentation.screen.documents.reviewing.SNSReviewingDocumentsFragment
import com.ixrevan.sns.presentation.screen.documents.submitting.SNSSubmittingDocumentsFragment
import resources.R.id as IdRes
import resources.R.layout as LayoutRes

class SNSVerificationFragment : BaseViewModelFragment<SNSVerificationViewModel>() {

    /**
     * Created lazily on first access and scoped to this fragment, so the factory runs once per
     * fragment instance.
     */
    override val viewModel: SNSVerificationViewModel by viewModels { 
        SNSVerificationViewModelFactory(this, serviceLocator, arguments)
    }

    override fun getLayoutId(): Int
        = LayoutRes.fragment_verification

    /**
     * Does nothing when the fragment is not attached to an SNSHostActivity.
     */
    override fun onFinish() {
        (activity as? SNSHostActivity)?.close()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so a
        // recreated view does not collect duplicate observers.
        viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            (activity as? SNSHostActivity)?.showProgress(isLoading)
        }

        viewModel.applicantState.observe(viewLifecycleOwner) {
            // A null state, or a null from get(), means no transaction is started.
            it?.get()?.let { r ->
                // Shows the documents screen that matches the applicant's status
                childFragmentManager.beginTransaction().apply {
                    when (r.status) {
                        // Each documents screen receives the same applicantId and flowType, and
                        // its tag lets it be looked up later.
                        ApplicantStatus.None -> replace(IdRes.fragment_container, SNSRequireDocumentsFragment.newInstance(r.applicantId, r.flowType), "RequireDocumentsFragment")
                        ApplicantStatus.Submitting -> replace(IdRes.fragment_container, SNSSubmittingDocumentsFragment.newInstance(r.applicantId, r.flowType), "SubmittingDocumentsFragment")
                        ApplicantStatus.Reviewing -> replace(IdRes.fragment_container, SNSReviewingDocumentsFragment.newInstance(r.applicantId, r.flowType), "ReviewingDocumentsFragment")
                        ApplicantStatus.Reviewed -> replace(IdRes.fragment_container, SNSReviewedDocumentsFragment.newInstance(r.applicantId, r.flowType), "ReviewedDocumentsFragment")
                        ApplicantStatus.Skip -> (activity as? SNSHostActivity)?.close()
                        else -> Unit
                    }
                    // Back navigation pops this replacement and restores the previous child
                    // screen.
                    addToBackStack(null)
                    commit()
                }
            }
        }
    }

    companion object {

        fun newInstance(): Fragment {
            return SNSVerificationFragment()
        }
    }
}
