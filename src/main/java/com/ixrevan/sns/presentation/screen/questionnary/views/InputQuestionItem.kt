/*
 * Binds one questionnaire item to a title, description and text input. Construction fills the
 * labels, applies the parsed validation rule and watches edits. After that, validate, applyAnswer
 * and loadAnswer move the text between the input and a Questionnaire under sectionId and item key.
 * Every edit reports the key through onValueChanged.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import com.ixrevan.sns.core.common.appendRequiredMark
import com.ixrevan.sns.core.common.toSpanned as parseHtml
import com.ixrevan.sns.core.common.setOnLinkClickListener
import com.ixrevan.sns.core.data.source.applicant.remote.getInputType
import com.ixrevan.sns.core.data.source.applicant.remote.getValidationError
import com.ixrevan.sns.core.data.source.applicant.remote.parseRule
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.ValidationRule
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValue
import com.ixrevan.sns.core.data.source.applicant.remote.setItemValue
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState as setState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireItem
import com.ixrevan.sns.presentation.screen.questionnary.views.QuestionnaireItem as QuestionnaireItemView
import kotlinx.android.extensions.LayoutContainer

internal class InputQuestionItem(
    val question: QuestionnaireItem.DateItem,
    override val containerView: View,
    private val onTextChanged: ((String?) -> Unit)?,
    val onValueChanged: (String?) -> Unit
) : LayoutContainer, QuestionnaireItemView, QuestionnaireBinding {

    /**
     * Looked up once; every field is nullable, so each access uses safe calls and a missing view
     * just skips that step.
     */
    private val views = InputFieldViews(containerView)

    init {
        // Parsed once: a MinLengthRule feeds the required mark, a MaxLengthRule the length filter,
        // and any other rule affects neither.
        val rule = question.item.parseRule()
        views.titleView?.apply {
            // A minimum length also marks the field as required
            val required = question.item.required ?: false ||
                    ((rule as? ValidationRule.MinLengthRule)?.minLength ?: 0) > 0
            // Example: required null with a MinLengthRule of length 3 gives false || (3 > 0), so
            // the mark is added. With a MaxLengthRule only item.required decides. A null title
            // leaves the text null.
            text = question.item.title?.let { title ->
                title.parseHtml(context)?.appendRequiredMark(context, required)
            }
            setOnLinkClickListener(onTextChanged)
        }

        if (rule is ValidationRule.MaxLengthRule) {
            // Assigning the array replaces any earlier filters; with maxLength 10 a pasted
            // 15-character string keeps its first 10 characters.
            views.inputLayout?.editText?.filters = arrayOf(InputFilter.LengthFilter(rule.maxLength))
        }

        views.descriptionView?.apply {
            text = question.item.description?.parseHtml(context)
            setOnLinkClickListener(onTextChanged)
            visibility = if (question.item.description.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        views.inputLayout?.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Clear the error once the field has been emptied
                if (views.inputLayout?.editText?.text.toString() == "") {
                    views.inputLayout?.error = ""
                }
                // Reports the item key, not the text; applyAnswer reads the value later.
                onValueChanged(question.item.key)
            }
        })
        views.inputLayout?.editText?.hint = question.item.placeholder
        views.inputLayout?.editText?.inputType = getInputType(question.item)
    }

    override fun validate(): Boolean {
        views.inputLayout?.error = getValidationError(
            question.item,
            containerView.context,
            views.inputLayout?.editText?.text?.toString()
        )
        // A null or empty error counts as valid: null gives hasError false, state INIT and true.
        val hasError = (views.inputLayout?.error?.isNotEmpty() ?: false)
        views.inputLayout?.setState(if (hasError) SNSStepState.REJECTED else SNSStepState.INIT)
        return !hasError
    }

    override val key: String? get() {
        return question.item.key
    }

    override fun applyAnswer(questionnaire: Questionnaire): Questionnaire {
        return setItemValue(
            questionnaire, question.sectionId,
            question.item.key,
            views.inputLayout?.editText?.text?.toString()
        )
    }

    override fun loadAnswer(questionnaire: Questionnaire) {
        // setText fires the watcher above, so loading reports onValueChanged and, for an empty
        // value, clears the error.
        views.inputLayout?.editText?.setText(
            getItemValue(
                questionnaire, question.sectionId,
                question.item.key
            )
        )
    }
}
