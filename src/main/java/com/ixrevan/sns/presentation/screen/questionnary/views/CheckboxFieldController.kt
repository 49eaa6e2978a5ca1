/*
 * Binds a checkbox question to a check group view. The title and hint are filled from the item,
 * one MaterialCheckBox is added, and every checkbox change reports the item key through
 * onValueChanged. The answer is a boolean stored as text. loadAnswer sets every box in the group
 * from the stored value, and applyAnswer writes whether any box is checked. validate marks the
 * group rejected when a required item has nothing checked.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.CompoundButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.ixrevan.sns.core.common.appendRequiredMark as formatTitle
import com.ixrevan.sns.core.common.setOnLinkClickListener
import com.ixrevan.sns.core.common.toSpanned
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValue
import com.ixrevan.sns.core.data.source.applicant.remote.setItemValue
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState as setStepState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireItem
import com.ixrevan.sns.presentation.screen.questionnary.views.QuestionnaireItem as QuestionnaireField
import kotlinx.android.extensions.LayoutContainer

internal class CheckboxFieldController(
    private val data: QuestionnaireItem.CheckboxItem,
    override val containerView: View,
    private val onLinkClick: ((String) -> Unit)?,
    private val onValueChanged: (String) -> Unit
) : LayoutContainer, QuestionnaireField, QuestionnaireBinding {

    private val viewHolder = SNSCheckGroupViews(containerView).also {
        it.titleView?.run {
            text = data.item.title?.toSpanned(context)?.formatTitle(context, data.required)
            setOnLinkClickListener(onLinkClick)
        }

        it.hintView?.run {
            text = data.item.description?.toSpanned(context)
            setOnLinkClickListener(onLinkClick)
            // A blank or missing description hides the hint instead of leaving an empty row.
            visibility = if (data.item.description.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        it.checkGroup?.run {
            addView(MaterialCheckBox(it.hintView?.context))
        }

        // Listeners are attached by walking all children, so checkboxes already in the group's
        // layout report changes too, not only the one added above.
        it.checkGroup?.run {
            for (i in 0 until childCount) {
                (getChildAt(i) as? MaterialCheckBox)?.run {
                    setOnCheckedChangeListener { v, c -> onCheckChanged(v, c) }
                }
            }
        }
    }

    private fun isAnyChecked(): Boolean {
        return viewHolder.checkGroup?.run {
            for (i in 0 until childCount) {
                val v = (getChildAt(i) as? MaterialCheckBox)
                if (v?.isChecked == true) return true
            }
            false
        } ?: false
    }

    /**
     * Both arguments are ignored. Callers only learn which key changed and read the state later
     * through validate or applyAnswer.
     */
    private fun onCheckChanged(v: CompoundButton, value: Boolean) {
        onValueChanged(data.item.key)
    }

    override fun validate(): Boolean {
        // An optional item is never an error. A required one fails only when no child checkbox is
        // checked.
        val hasError = data.item.required == true && !isAnyChecked()
        viewHolder.checkGroup?.run {
            setStepState(if (hasError) SNSStepState.REJECTED else SNSStepState.INIT)
        }

        return !hasError
    }

    override fun applyAnswer(questionnaire: Questionnaire): Questionnaire {
        // Stored as the text "true" or "false", which is what loadAnswer parses back.
        return setItemValue(questionnaire, data.sectionId, data.item.key, isAnyChecked().toString())
    }

    override val key get() = data.item.key

    override fun loadAnswer(questionnaire: Questionnaire) {
        viewHolder.checkGroup?.run {
            for (i in 0 until childCount) {
                (getChildAt(i) as? MaterialCheckBox)?.run {
                    // toBoolean gives true only for "true", ignoring case, so a missing or
                    // different stored value unchecks the box. Every checkbox in the group gets
                    // the same value.
                    isChecked = getItemValue(questionnaire, data.sectionId, data.item.key)?.toBoolean() ?: false
                }
            }
        }
    }

}
