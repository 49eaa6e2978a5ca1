// Stand-in for the identity-verification SDK's "review done" screen (not in the tree); see
// SNSDocumentsListFragment. Its documents show their answers and are not opened again.
package com.ixrevan.sns.presentation.screen.documents.reviewed

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.presentation.screen.documents.DocumentsViewModel
import com.ixrevan.sns.presentation.screen.documents.SNSDocumentsListFragment
import com.ixrevan.sns.presentation.screen.documents.SNSDocumentsListFragment.Companion.with

class SNSReviewedDocumentsFragment :
    SNSDocumentsListFragment<DocumentsViewModel>(R.string.sns_reviewed_title, R.string.sns_reviewed_subtitle) {

    private val documentsViewModel by viewModels<DocumentsViewModel>()

    override fun getViewModel() = documentsViewModel

    override fun onDocumentClick(document: Document) = Unit

    companion object {
        fun newInstance(applicant: Applicant, documents: List<Document>): Fragment =
            SNSReviewedDocumentsFragment().with(applicant, documents)
    }
}
