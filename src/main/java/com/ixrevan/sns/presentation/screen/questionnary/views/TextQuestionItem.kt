/*
 * Binds one questionnaire item to a labelled text input. Construction fills the title and
 * description and watches edits. After that, validate, applyAnswer and loadAnswer exchange the
 * text with a Questionnaire under the item's sectionId and key. Edits report the item key through
 * onValueChanged. validate takes its message from the question's errorMessage extension but only
 * fails a required item.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.ixrevan.sns.core.common.appendRequiredMark
import com.ixrevan.sns.core.common.toSpanned as parseHtml
import com.ixrevan.sns.core.common.setOnLinkClickListener
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValue
import com.ixrevan.sns.core.data.source.applicant.remote.setItemValue
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState as setState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireItem
import com.ixrevan.sns.presentation.screen.questionnary.views.QuestionnaireItem as QuestionnaireItemView
import com.ixrevan.sns.presentation.screen.questionnary.errorMessage as getErrorMessage
import kotlinx.android.extensions.LayoutContainer

internal class TextQuestionItem(
    val question: QuestionnaireItem.PhotoItem,
    override val containerView: View,
    private val onTextChanged: ((String?) -> Unit)?,
    val onValueChanged: (String?) -> Unit
) : LayoutContainer, QuestionnaireItemView, QuestionnaireBinding {

    /**
     * Looked up once; all fields are nullable, so each use goes through safe calls.
     */
    private val holder = LabelledInputViews(containerView)

    init {
        holder.titleView?.let {
            it.text = question.item.title?.let { title ->
                title.parseHtml(it.context)?.appendRequiredMark(it.context, question.required)
            }
            it.setOnLinkClickListener(onTextChanged)
        }

        holder.descriptionView?.apply {
            text = question.item.description?.parseHtml(this.context)
            setOnLinkClickListener(onTextChanged)
            visibility = if (question.item.description.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        // The placeholder becomes the edit text's hint; no input type or length filter is set
        // here.
        holder.inputLayout?.editText?.hint = question.item.placeholder
        // Reports only the item key after each change; unlike InputQuestionItem, the error is not
        // cleared when the field empties.
        holder.inputLayout?.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                onValueChanged(question.item.key)
            }
        })
    }

    override fun validate(): Boolean {
        // The message is shown whether or not the item is required.
        holder.inputLayout?.error = question.getErrorMessage(
            containerView.context,
            holder.inputLayout?.editText?.text?.toString()
        )
        // An error only counts when the item is required
        val hasError =
            question.item.required ?: false && holder.inputLayout?.error?.isNotEmpty() ?: false
        // Example: required null and an error of "too short" gives false && true. The message
        // stays visible, the state is INIT and validate returns true.
        holder.inputLayout?.setState(if (hasError) SNSStepState.REJECTED else SNSStepState.INIT)
        return !hasError
    }

    override val key: String? get() {
        return question.item.key
    }

    override fun applyAnswer(questionnaire: Questionnaire): Questionnaire {
        // Stores the current text under sectionId and key, or null when the input views are missing.
        return setItemValue(
            questionnaire, question.sectionId,
            question.item.key,
            holder.inputLayout?.editText?.text?.toString()
        )
    }

    override fun loadAnswer(questionnaire: Questionnaire) {
        // setText triggers the watcher, so loading also reports onValueChanged with the key.
        holder.inputLayout?.editText?.setText(
            getItemValue(
                questionnaire, question.sectionId,
                question.item.key
            )
        )
    }
}
