// Stand-in for the identity-verification SDK's "documents to send" screen (not in the tree); see
// SNSDocumentsListFragment.
package com.ixrevan.sns.presentation.screen.documents.require

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.presentation.screen.documents.DocumentsViewModel
import com.ixrevan.sns.presentation.screen.documents.SNSDocumentsListFragment
import com.ixrevan.sns.presentation.screen.documents.SNSDocumentsListFragment.Companion.with

class SNSRequireDocumentsFragment :
    SNSDocumentsListFragment<DocumentsViewModel>(R.string.sns_require_title, R.string.sns_require_subtitle) {

    private val documentsViewModel by viewModels<DocumentsViewModel>()

    override fun getViewModel() = documentsViewModel

    companion object {
        fun newInstance(applicant: Applicant, documents: List<Document>): Fragment =
            SNSRequireDocumentsFragment().with(applicant, documents)
    }
}
