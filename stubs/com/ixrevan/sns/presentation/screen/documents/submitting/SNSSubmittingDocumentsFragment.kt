// Stand-in for the identity-verification SDK's "documents sent" screen (not in the tree); see
// SNSDocumentsListFragment. A tapped document goes through the tree's SubmittingDocumentsViewModel.
package com.ixrevan.sns.presentation.screen.documents.submitting

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.presentation.screen.documents.SNSDocumentsListFragment
import com.ixrevan.sns.presentation.screen.documents.SNSDocumentsListFragment.Companion.with

class SNSSubmittingDocumentsFragment :
    SNSDocumentsListFragment<SubmittingDocumentsViewModel>(R.string.sns_submitting_title, R.string.sns_submitting_subtitle) {

    private val documentsViewModel by viewModels<SubmittingDocumentsViewModel> { SubmittingDocumentsViewModelFactory(this, arguments) }

    override fun getViewModel() = documentsViewModel

    override fun onDocumentClick(document: Document) = documentsViewModel.publishDocument(document)

    companion object {
        fun newInstance(applicant: Applicant, documents: List<Document>): Fragment =
            SNSSubmittingDocumentsFragment().with(applicant, documents)
    }
}
