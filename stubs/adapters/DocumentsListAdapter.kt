// Stand-in for the identity-verification SDK's documents list (its core module is not in the tree):
// one row a document, its type and its step state (approved, rejected, pending review, to do).
package adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.widget.SNSIntroItemView
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.SNSViewStateUtils
import list.DocumentsAdapter

class DocumentsListAdapter : DocumentsAdapter<Document, DocumentsListAdapter.Holder>() {

    class Holder(val view: SNSIntroItemView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(SNSIntroItemView(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val document = items[position]
        holder.view.setTitle(document.type.type)
        holder.view.setSubtitle(document.review?.comment)
        SNSViewStateUtils.setState(holder.view, document.stepState)
        holder.view.setOnClickListener { onItemClick?.invoke(document) }
    }

    private val Document.stepState: SNSStepState
        get() = when {
            isRejected -> SNSStepState.REJECTED
            result?.reviewAnswer == "GREEN" -> SNSStepState.APPROVED
            isSubmitted -> SNSStepState.PENDING
            else -> SNSStepState.INIT
        }
}
