package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import androidx.core.view.isVisible
import com.ixrevan.sns.core.common.applyLinkStyle
import com.ixrevan.sns.core.common.bindValueChanges
import com.ixrevan.sns.core.common.parseHtml
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireItemState
import kotlinx.android.extensions.LayoutContainer

/**
 * Shows only the title and description of a text-field question. It implements neither validation
 * nor answer binding.
 */
internal class SNSTextFieldViewHolder(
    val state: QuestionnaireItemState.TextFieldState,
    override val containerView: View,
    private val onValueChanged: ((String) -> Unit)?,
    private val onSelected: (String?) -> Unit,
) : LayoutContainer {

    private val views = HeaderViews(containerView)

    init {
        views.titleView?.apply {
            text =
                state.question.title?.parseHtml(context)?.applyLinkStyle(context, state.linkTarget)
            bindValueChanges(this@apply, onValueChanged)
        }
        views.descriptionView?.apply {
            text = state.question.description?.parseHtml(context)
            bindValueChanges(this@apply, onValueChanged)
            // A whitespace-only description is hidden, not shown as an empty line.
            isVisible = !state.question.description.isNullOrBlank()
        }
        views.descriptionView?.isVisible = !state.question.description.isNullOrBlank()
    }
}
