// Stand-in for the identity-verification SDK's document ordering and state mapping (its core module
// is not in the tree): documents to do come first (rejected ones before new ones), then the ones
// sent; the applicant's review gives the SDK state.
package documents

import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.ReviewStatusType
import com.ixrevan.sns.core.data.model.SNSSDKState

class DocumentComparator(private val applicant: Applicant) : Comparator<Document> {
    override fun compare(a: Document, b: Document): Int = rank(a) - rank(b)

    private fun rank(document: Document) = when {
        document.isRejected -> 0
        !document.isSubmitted -> 1
        else -> 2
    }
}

fun Applicant.toSdkState(documents: List<Document>): SNSSDKState? = when (reviewStatus) {
    ReviewStatusType.Completed -> when (review.reviewResult?.reviewAnswer) {
        "GREEN" -> SNSSDKState.Approved
        "RED" -> SNSSDKState.FinallyRejected
        else -> null
    }
    ReviewStatusType.Pending, ReviewStatusType.Queued, ReviewStatusType.Prechecked, ReviewStatusType.OnHold -> SNSSDKState.Pending
    ReviewStatusType.Init -> if (documents.any { !it.isSubmitted }) SNSSDKState.Ready else null
}
