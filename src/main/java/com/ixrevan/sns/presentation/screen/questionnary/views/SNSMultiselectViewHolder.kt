/*
 * Shows a questionnaire field as one check box per option, with a required mark on the title and
 * the description hidden when blank. The check boxes themselves hold the answer: each carries its
 * option value as its tag, applyAnswer collects the tags of checked boxes, and loadAnswer checks
 * the boxes whose tag is among the stored values. validate fails only for a required field with
 * nothing checked, and it sets the hint and the container state to match. Each check change
 * reports the field key through onSelectionChanged.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.CheckBox
import androidx.core.view.children
import androidx.core.view.isVisible
import com.google.android.material.checkbox.MaterialCheckBox
import com.ixrevan.sns.core.common.appendRequiredMark as applyStyle
import com.ixrevan.sns.core.common.setOnLinkClickListener as setLinkListener
import com.ixrevan.sns.core.common.toSpanned
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValue
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValues
import com.ixrevan.sns.core.data.source.applicant.remote.setItemValue
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState as setState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireItem
import com.ixrevan.sns.presentation.screen.questionnary.views.QuestionnaireItem as QuestionnaireItemView
import com.ixrevan.sns.presentation.screen.questionnary.errorMessage as getErrorText
import kotlinx.android.extensions.LayoutContainer

internal class SNSMultiselectViewHolder(
    private val state: QuestionnaireItem.MultiselectItem,
    override val containerView: View,
    private val onLinkClick: ((String) -> Unit)?,
    private val onSelectionChanged: (String?) -> Unit
) : LayoutContainer, QuestionnaireItemView, QuestionnaireBinding {

    /**
     * Gives access to the title, description, hint and container views found under containerView.
     */
    private val views = OptionsViews(containerView)

    init {
        views.titleView?.apply {
            text = state.item.title?.toSpanned(context)?.applyStyle(context, state.required)
            setLinkListener(onLinkClick)
        }
        views.descriptionView?.apply {
            text = state.item.description?.toSpanned(context)
            setLinkListener(onLinkClick)
            isVisible = !state.item.description.isNullOrBlank()
        }

        // The boxes are created once, in the order of the options. A null options list leaves the
        // container without boxes.
        state.item.options?.forEach { option ->
            MaterialCheckBox(containerView.context).apply {
                // Also fires when loadAnswer changes a box, because a CompoundButton notifies on
                // any real change of its checked state, not only on clicks.
                setOnCheckedChangeListener { buttonView, isChecked ->
                    onSelectionChanged.invoke(state.item.key)
                }
                text = option.label
                // applyAnswer and loadAnswer match boxes to answers by this tag.
                tag = option.value
            }.let { views.containerLayout?.addView(it) }
        }
    }

    override fun validate(): Boolean {
        // Only CheckBox children count; any other view in the container is ignored.
        val anySelected =
            views.containerLayout?.children?.filterIsInstance<CheckBox>()?.any { it.isChecked } == true
        // Fails only when required is true and no box is checked; otherwise the field always
        // passes.
        val hasError = state.item.required == true && !anySelected

        views.hintView?.text = if (hasError) state.getErrorText(containerView.context, "") else null
        // The state is set on the container as a whole, not on each box.
        views.containerLayout?.setState(if (hasError) SNSStepState.REJECTED else SNSStepState.INIT)

        return !hasError
    }

    override fun applyAnswer(questionnaire: Questionnaire): Questionnaire {
        // Collects the tags of the checked boxes in layout order. With no container the value
        // passed on is null, not an empty list.
        val selectedOptions =
            views.containerLayout?.children?.filterIsInstance<CheckBox>()?.filter { it.isChecked }?.map { it.tag }

        return setItemValue(
            questionnaire,
            state.sectionId,
            state.item.key,
            selectedOptions?.toList()
        )
    }

    override val key: String?
        get() = state.item.key

    /**
     * Sets every box from the stored values, so boxes not listed are unchecked. With no stored
     * values, all boxes end up unchecked.
     */
    override fun loadAnswer(questionnaire: Questionnaire) {
        val values = getItemValues(
            questionnaire,
            state.sectionId,
            state.item.key
        )
        views.containerLayout?.children?.forEach {
            if (it is CheckBox) {
                // A tag that is not a String becomes null and never matches.
                it.isChecked = (values ?: listOf()).contains(it.tag as? String)
            }
        }
    }

}
