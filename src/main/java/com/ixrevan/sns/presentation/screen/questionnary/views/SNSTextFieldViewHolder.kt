/*
 * Binds only the header of a text-field row from its state. The title is parsed from HTML and
 * passed through applyLinkStyle with state.required. The description is parsed the same way and
 * shown only when it has non-blank text. Both views hand onValueChanged to the link click setup.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import androidx.core.view.isVisible
import com.ixrevan.sns.core.common.appendRequiredMark as applyLinkStyle
import com.ixrevan.sns.core.common.setOnLinkClickListener
import com.ixrevan.sns.core.common.toSpanned as parseHtml
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireItem as QuestionnaireItemState
import kotlinx.android.extensions.LayoutContainer

internal class SNSTextFieldViewHolder(
    val state: QuestionnaireItemState.TextFieldState,
    override val containerView: View,
    private val onValueChanged: ((String) -> Unit)?,
    private val onSelected: (String?) -> Unit,
) : LayoutContainer {

    /**
     * The header views may be absent from the layout, so each is reached through a safe call.
     */
    private val views = HeaderViews(containerView)

    init {
        views.titleView?.apply {
            text =
                state.item.title?.parseHtml(context)?.applyLinkStyle(context, state.required)
            setOnLinkClickListener(onValueChanged)
        }
        views.descriptionView?.apply {
            text = state.item.description?.parseHtml(context)
            setOnLinkClickListener(onValueChanged)
            isVisible = !state.item.description.isNullOrBlank()
        }
        views.descriptionView?.isVisible = !state.item.description.isNullOrBlank()
    }
}
