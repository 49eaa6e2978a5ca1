// Stand-in for the identity-verification SDK's status screens that are not in the tree: the
// documents still to send (SNSRequireDocumentsFragment), the documents sent and waiting for the
// review request (SNSSubmittingDocumentsFragment) and the reviewed documents
// (SNSReviewedDocumentsFragment). Each lists the documents like the tree's
// SNSReviewingDocumentsFragment, in the same layout.
package com.ixrevan.sns.presentation.screen.documents

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapters.DocumentsListAdapter
import base.BaseFragment
import base.BaseViewModel
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import list.DocumentsAdapter

class DocumentsViewModel : BaseViewModel()

abstract class SNSDocumentsListFragment<VM : BaseViewModel>(private val titleId: Int, private val subtitleId: Int) :
    BaseFragment<VM>() {

    private val listAdapter = DocumentsListAdapter()

    override fun getLayoutId() = R.layout.fragment_reviewing_documents

    override fun getAdapter(): DocumentsAdapter<Document, *> = listAdapter

    override fun getRecyclerView(): RecyclerView? = view?.findViewById(R.id.recycler)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.title)?.text = getLocalizedText(titleId)
        view.findViewById<TextView>(R.id.subtitle)?.text = getLocalizedText(subtitleId)
    }

    companion object {
        fun <F : SNSDocumentsListFragment<*>> F.with(applicant: Applicant, documents: List<Document>): F = apply {
            arguments = Bundle().apply {
                putParcelable(ARGS_APPLICANT, applicant)
                putParcelableArrayList(ARGS_DOCUMENTS, ArrayList(documents))
            }
        }
    }
}
