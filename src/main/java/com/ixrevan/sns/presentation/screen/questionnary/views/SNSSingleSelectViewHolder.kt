/*
 * Binds a single-choice questionnaire row. The init block fills the title and description and adds
 * one MaterialRadioButton per option, with the option label as text and its value as tag. The
 * checked button's tag is the answer: applyAnswer writes it, and loadAnswer checks the button
 * whose tag equals the stored value. validate fails a required item when no button is checked.
 * Every change of a button's checked state reports the item key through onSelected.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.core.view.allViews
import androidx.core.view.isVisible
import com.google.android.material.radiobutton.MaterialRadioButton
import com.ixrevan.sns.core.common.appendRequiredMark as applyLinkStyle
import com.ixrevan.sns.core.common.setOnLinkClickListener
import com.ixrevan.sns.core.common.toSpanned as parseHtml
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValue
import com.ixrevan.sns.core.data.source.applicant.remote.setItemValue
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState as applyState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireItem as QuestionnaireItemState
import com.ixrevan.sns.presentation.screen.questionnary.validationError as errorMessage
import kotlinx.android.extensions.LayoutContainer

internal class SNSSingleSelectViewHolder(
    private val state: QuestionnaireItemState.SingleSelectItem,
    override val containerView: View,
    private val onValueChanged: ((String) -> Unit)?,
    private val onSelected: (String?) -> Unit
) : LayoutContainer, QuestionnaireItem, QuestionnaireBinding {

    private val views = RadioQuestionViews(containerView)

    init {
        views.titleView?.apply {
            text = state.item.title?.parseHtml(context)?.applyLinkStyle(context, state.required)
            setOnLinkClickListener(onValueChanged)
        }
        views.descriptionView?.apply {
            text = state.item.description?.parseHtml(context)
            setOnLinkClickListener(onValueChanged)
            isVisible = !state.item.description.isNullOrBlank()
        }

        // Null options add no buttons, so a required item with no options always fails validation.
        state.item.options?.forEach {
            val radioButton = MaterialRadioButton(containerView.context)
            // The listener runs on every change of checked state, unchecking included, and
            // notifySelection ignores which way it went.
            radioButton.setOnCheckedChangeListener(::notifySelection)
            radioButton.text = it.label
            // The tag holds the option value that applyAnswer reads back and loadAnswer compares.
            radioButton.tag = it.value
            views.radioGroup?.addView(radioButton)
        }
    }

    override fun validate(): Boolean {
        // allViews walks the group and all its descendants. The result is true when no radio
        // button is checked, including the case of no buttons, and also when the group itself is
        // missing.
        val hasError = views.radioGroup?.allViews?.filterIsInstance<RadioButton>()
            ?.none { it.isChecked }
            ?: true
        val value = state.item.required == true && hasError
        // The hint view shows the validator's message on failure and is cleared on success.
        views.hintView?.text = if (value) errorMessage(state, containerView.context, "") else null
        views.radioGroup?.applyState(
            if (value) {
                SNSStepState.REJECTED
            } else {
                SNSStepState.INIT
            }
        )
        return !value
    }

    override fun applyAnswer(questionnaire: Questionnaire): Questionnaire {
        // Takes the tag of the first checked button, or null when none is checked or the group is
        // missing.
        val selected = views.radioGroup?.allViews?.filterIsInstance<RadioButton>()
            ?.filter { it.isChecked }
            ?.map { it.tag }
            ?.firstOrNull()
        return setItemValue(questionnaire, state.sectionId, state.item.key, selected)
    }

    override val key: String?
        get() = state.item.key

    override fun loadAnswer(questionnaire: Questionnaire) {
        val selected = getItemValue(questionnaire, state.sectionId, state.item.key)
        views.radioGroup?.allViews?.forEach { view ->
            (view as? RadioButton)?.also {
                // Only a button whose tag equals the stored value ends up checked, so an unmatched
                // value unchecks all. Each real state change here also fires notifySelection.
                it.isChecked = it.tag as? String == selected
            }
        }
    }

    private fun notifySelection(buttonView: CompoundButton, checked: Boolean) {
        onSelected.invoke(state.item.key)
    }
}
