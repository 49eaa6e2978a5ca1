/*
 * Binds one e-mail question to the title, description and input views that InputFieldViews finds
 * in the container, and moves its answer between that input and a Questionnaire. The constructor
 * sets the views up once; loadAnswer fills the input from the stored answer, validate marks the
 * field with its error text and step state, and applyAnswer returns a questionnaire with the typed
 * text stored under the item's section and key. Each edit, including the one made by loadAnswer's
 * setText, calls onValueChanged.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.text.InputType
import android.view.View
import androidx.core.widget.addTextChangedListener
import com.ixrevan.sns.core.common.appendRequiredMark
import com.ixrevan.sns.core.common.setOnLinkClickListener
import com.ixrevan.sns.core.common.toSpanned
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValue
import com.ixrevan.sns.core.data.source.applicant.remote.setItemValue
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireItem as QuestionnaireItemState
import com.ixrevan.sns.presentation.screen.questionnary.validationError
import kotlinx.android.extensions.LayoutContainer

/**
 * Binds an e-mail question to its input; the answer is the text as typed.
 */
internal class AddressFieldController(
    val data: QuestionnaireItemState.AddressItem,
    override val containerView: View,
    private val onLinkClick: ((String) -> Unit)?,
    val onValueChanged: (String?) -> Unit
) : LayoutContainer, QuestionnaireItem, QuestionnaireBinding {

    /**
     * Any of these views may be missing, so every step below uses safe calls and skips a view that
     * isn't there.
     */
    private val views = InputFieldViews(containerView)

    init {
        views.titleView?.run {
            // The title is turned into spanned text and gets the required mark only when
            // data.required is true.
            text = data.item.title?.toSpanned(context)?.appendRequiredMark(context, data.required)
            setOnLinkClickListener(onLinkClick)
        }
        views.descriptionView?.run {
            text = data.item.description?.toSpanned(context)
            setOnLinkClickListener(onLinkClick)
            // A null or blank description collapses the view instead of leaving it empty.
            visibility = if (data.item.description.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        views.inputLayout?.editText?.run {
            hint = data.item.placeholder
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            // The callback gets the item's key after every change, not the typed text.
            addTextChangedListener(afterTextChanged = { onValueChanged(data.item.key) })
        }
    }

    override fun validate(): Boolean {
        // The error becomes "" for an acceptable value.
        views.inputLayout?.run { error = validationError(data, containerView.context, editText?.text?.toString()) }
        // With no input layout the error is never set, so hasError is false and the field counts
        // as valid.
        val hasError = views.inputLayout?.error?.isNotEmpty() == true
        views.inputLayout?.setSnsStepState(if (hasError) SNSStepState.REJECTED else SNSStepState.INIT)
        return !hasError
    }

    override val key: String?
        get() = data.item.key

    /**
     * With no edit text the stored value is null.
     */
    override fun applyAnswer(questionnaire: Questionnaire): Questionnaire =
        setItemValue(questionnaire, data.sectionId, data.item.key, views.inputLayout?.editText?.text?.toString())

    override fun loadAnswer(questionnaire: Questionnaire) {
        views.inputLayout?.editText?.setText(getItemValue(questionnaire, data.sectionId, data.item.key))
    }
}
