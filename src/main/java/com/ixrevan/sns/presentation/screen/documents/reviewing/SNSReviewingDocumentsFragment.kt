/*
 * Shows an applicant's documents with a title, subtitle, linked action text and a list backed by
 * DocumentsListAdapter. The fragment is created through newInstance, which packs the applicant and
 * documents into the arguments bundle. That same bundle is passed to the view model factory as
 * default arguments. The overridden hooks give BaseFragment its layout, view model, adapter and
 * RecyclerView, and onViewCreated then fills the text views with localized strings.
 */
package com.ixrevan.sns.presentation.screen.documents.reviewing

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.core.common.onLinkClick
import com.ixrevan.sns.core.common.resolve
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import list.DocumentsAdapter
import adapters.DocumentsListAdapter
import base.BaseFragment
import resources.R.id as IdRes
import resources.R.layout as LayoutRes
import resources.R.string as StringRes

class SNSReviewingDocumentsFragment : BaseFragment<ReviewingDocumentsViewModel>() {

    companion object {

        /**
         * The list is copied into an ArrayList because the bundle's parcelable-list setter needs
         * one; the keys ARGS_APPLICANT and ARGS_DOCUMENTS must match whatever reads these
         * arguments.
         */
        fun newInstance(applicant: Applicant, documents: List<Document>): Fragment {
            return SNSReviewingDocumentsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("ARGS_APPLICANT", applicant)
                    putParcelableArrayList("ARGS_DOCUMENTS", ArrayList(documents))
                }
            }
        }

    }

    /**
     * Scoped to this fragment; since the factory gets the fragment arguments, the saved-state
     * handle starts with the applicant and documents as defaults.
     */
    private val _viewModel by viewModels<ReviewingDocumentsViewModel> { ReviewingDocumentsViewModelFactory(this, arguments) }

    /**
     * Built on first use and then kept, so getAdapter returns the same instance for the fragment's
     * lifetime.
     */
    private val listAdapter by lazy {
        DocumentsListAdapter()
    }

    /**
     * This and the other view lookups return null whenever the fragment has no view, such as after
     * the view is destroyed.
     */
    private fun getTitleView(): TextView? {
        return view?.findViewById(IdRes.title)
    }

    private fun getSubtitleView(): TextView? {
        return view?.findViewById(IdRes.subtitle)
    }

    private fun getDocumentsAdapter(): DocumentsListAdapter {
        return listAdapter
    }

    private fun findRecyclerView(): RecyclerView? {
        return view?.findViewById(IdRes.recycler)
    }

    private fun getActionView(): TextView? {
        return view?.findViewById(IdRes.action)
    }

    override fun getViewModel(): ReviewingDocumentsViewModel {
        return _viewModel
    }

    override fun getLayoutId(): Int {
        return LayoutRes.fragment_reviewing_documents
    }

    override fun getAdapter(): DocumentsAdapter<Document, *> {
        return getDocumentsAdapter()
    }

    override fun getRecyclerView(): RecyclerView? {
        return findRecyclerView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireContext() does not throw here because the fragment is attached while its view is
        // being set up.
        getTitleView()?.text = getLocalizedText(StringRes.reviewing_title).resolve(requireContext())
        getSubtitleView()?.text = getLocalizedText(StringRes.reviewing_subtitle).resolve(requireContext())
        getActionView()?.text = getLocalizedText(StringRes.reviewing_action).resolve(requireContext())
        // Clicks on links in the action text are passed on to the view model
        getActionView()?.onLinkClick { getViewModel().onLinkClicked(it) }
    }

}
