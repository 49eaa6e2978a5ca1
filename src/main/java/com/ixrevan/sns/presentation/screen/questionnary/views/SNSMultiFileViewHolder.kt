/*
 * Shows a questionnaire field that holds a list of attached files: one row per document with a
 * delete icon, plus an attach row while the item's rule leaves room. The held document set is
 * filled by loadAnswer from stored values, grown by addDocuments and shrunk by deleteImage, and
 * each of these rebuilds the rows through renderFiles, which then reports the field key through
 * onChanged. applyAnswer writes the image ids back, and validate checks the document count against
 * the parsed rule, marking the hint and every row. Add and delete clicks only pass the key out;
 * the rows change only once the caller calls addDocuments or deleteImage.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import androidx.core.view.forEach
import androidx.core.view.isVisible
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.common.appendRequiredMark as applyStyle
import com.ixrevan.sns.core.common.getStringResource as getStringRes
import com.ixrevan.sns.core.common.setOnLinkClickListener as setLinkListener
import com.ixrevan.sns.core.common.toSpanned
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.data.source.applicant.remote.parseRule
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValue
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValues
import com.ixrevan.sns.core.data.source.applicant.remote.setItemValue
import com.ixrevan.sns.core.data.source.applicant.remote.isValid
import com.ixrevan.sns.core.data.source.applicant.remote.ValidationRule
import com.ixrevan.sns.core.widget.SNSAddFileItemView
import com.ixrevan.sns.core.widget.SNSFileItemView
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState as setState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireItem
import com.ixrevan.sns.presentation.screen.questionnary.views.QuestionnaireItem as QuestionnaireItemView
import com.ixrevan.sns.presentation.screen.questionnary.errorMessage as getErrorText
import kotlinx.android.extensions.LayoutContainer
import resources.R.string as StringRes

internal class SNSMultiFileViewHolder(
    private val state: QuestionnaireItem.MultiFileItem,
    override val containerView: View,
    private val onAddClick: (String /* field key */) -> Unit,
    private val onDeleteClick: (String /* field key */, String /* imageId */) -> Unit,
    private val onLinkClick: ((String) -> Unit)?,
    private val onChanged: (String?) -> Unit,
) : LayoutContainer, QuestionnaireItemView, QuestionnaireBinding {

    /**
     * Gives access to the title, description, hint and container views found under containerView.
     */
    private val views = SpinnerViews(containerView)

    /**
     * Holds the attached documents that renderFiles, validate and applyAnswer read. An entry
     * without an imageId still counts toward the size used in getRemainingSlots and validate, but
     * it gets no row and is left out of the answer.
     */
    private var documents: MutableSet<RemoteIdDoc?>? = mutableSetOf()

    init {
        views.titleView?.apply {
            // The required mark is appended to the title only when state.required is set.
            text = state.item.title?.toSpanned(context)?.applyStyle(context, state.required)
            setLinkListener(onLinkClick)
        }
        views.descriptionView?.apply {
            text = state.item.description?.toSpanned(context)
            setLinkListener(onLinkClick)
            // A null or blank description hides the view, so it takes no space.
            isVisible = !state.item.description.isNullOrBlank()
        }
        // Starts with an empty set, so the first render shows only the attach row, when the rule
        // allows one.
        renderFiles()
    }

    /**
     * Returns how many more documents fit under the item's rule. With a max of 3 and 1 document
     * held, it returns 2. Any other rule means no limit and returns Int.MAX_VALUE. The result goes
     * negative if more documents are held than the max allows, and callers treat that as full.
     */
    private fun getRemainingSlots(): Int {
        val rule = state.item.parseRule()
        val current = documents?.size ?: 0
        return when (rule) {
            is ValidationRule.MaxValueRule -> rule.maxValue - current
            is ValidationRule.BetweenRule -> rule.range.max.toInt() - current
            else -> Int.MAX_VALUE
        }
    }

    /**
     * Rebuilds the container from scratch: it clears it, adds a row per document with an imageId,
     * then adds an attach row if a slot remains. When the item has no key it returns at once,
     * without clearing, rendering or calling onChanged.
     */
    private fun renderFiles() {
        val key = state.item.key ?: return
        views.containerLayout?.removeAllViews()

        documents?.mapNotNull { it?.imageId }?.forEach { imageId ->
            SNSFileItemView(containerView.context).apply {
                text = imageId
                setStartIcon(
                    SNSMobileSDK.iconHandler.getIcon(
                        context,
                        SNSIconHandler.SNSCommonIcons.IMAGE.imageName
                    )
                )
                setEndIcon(
                    SNSMobileSDK.iconHandler.getIcon(
                        context,
                        SNSIconHandler.SNSCommonIcons.DELETE.imageName
                    )
                )
                // Only reports the key and imageId to the caller; the row stays until deleteImage
                // triggers a re-render.
                setEndIconClickListener { onDeleteClick.invoke(key, imageId) }
            }.let { views.containerLayout?.addView(it) }
        }
        // With a max of 2 and 2 documents held, the remaining count is 0, so no attach row is
        // added.
        val canAddMore = getRemainingSlots() > 0
        if (canAddMore) {
            SNSAddFileItemView(containerView.context).apply {
                text = getStringRes(this.context, StringRes.attachFile)
                setStartIcon(
                    SNSMobileSDK.iconHandler.getIcon(
                        context,
                        SNSIconHandler.SNSCommonIcons.ATTACHMENT.imageName
                    )
                )
                setOnClickListener {
                    onAddClick.invoke(key)
                }
            }.let { views.containerLayout?.addView(it) }
        }

        // Runs on every render, including those from init and loadAnswer, not only after user
        // edits.
        onChanged.invoke(key)
    }

    override fun validate(): Boolean {
        val rule = state.item.parseRule()
        // The rule is checked against the document count passed as text, for example "2".
        val result = isValid(rule, documents?.size.toString())

        views.hintView?.apply {
            text = if (result) null else state.getErrorText(containerView.context, "")
        }

        views.containerLayout?.apply {
            // Every child gets the state, the attach row included.
            forEach { it.setState(if (result) SNSStepState.INIT else SNSStepState.REJECTED) }
        }

        return result
    }

    /**
     * Stores only the image ids, in the set's iteration order; documents without an id are
     * skipped.
     */
    override fun applyAnswer(questionnaire: Questionnaire): Questionnaire {
        return setItemValue(
            questionnaire,
            state.sectionId,
            state.item.key,
            documents?.mapNotNull { it?.imageId } ?: emptyList<String>()
        )
    }

    override val key: String?
        get() = state.item.key

    /**
     * Replaces the held set with documents built from the stored ids alone, so any other document
     * data is not kept after loading.
     */
    override fun loadAnswer(questionnaire: Questionnaire) {
        val imageIds = getItemValues(questionnaire, state.sectionId, state.item.key)
            ?.map { RemoteIdDoc(null, null, null, null, null, null, it) } ?: emptyList()
        documents?.clear()
        documents?.addAll(imageIds)

        renderFiles()
    }

    /**
     * Removes every document whose imageId is in the list. renderFiles already calls onChanged, so
     * the key is reported a second time here.
     */
    fun deleteImage(imageId: List<String>) {
        val key = state.item.key
        documents?.removeAll { it?.imageId in imageId }
        renderFiles()
        onChanged.invoke(key)
    }

    /**
     * Adds only as many new documents as slots remain, in list order. With 1 slot left and 3
     * given, only the first is added.
     */
    fun addDocuments(documents: List<RemoteIdDoc>) {
        this.documents?.addAll(documents.take(getRemainingSlots()))
        renderFiles()
    }
}
