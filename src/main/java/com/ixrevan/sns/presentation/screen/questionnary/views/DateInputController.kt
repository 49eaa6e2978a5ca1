/*
 * Binds one date question of a questionnaire to its input views: the title and hint are shown from
 * HTML, and every edit reports the item key through onValueChanged. Dates are shown in the
 * device's default date format but stored in the questionnaire as yyyy-MM-dd. applyAnswer converts
 * display text to the stored form, and loadAnswer converts the other way. validate sets the
 * field's error text and step state, but only a required field can fail.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isVisible
import com.ixrevan.sns.core.common.appendRequiredMark as applyTextStyle
import com.ixrevan.sns.core.common.toSpanned as fromHtml
import com.ixrevan.sns.core.common.setOnLinkClickListener as setLinkClickListener
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValue
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValues
import com.ixrevan.sns.core.data.source.applicant.remote.setItemValue
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState as setStepState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireItem
import com.ixrevan.sns.presentation.screen.questionnary.views.QuestionnaireItem as QuestionnaireField
import com.ixrevan.sns.presentation.screen.questionnary.errorMessage
import kotlinx.android.extensions.LayoutContainer
import java.text.SimpleDateFormat
import java.util.Locale

internal class DateInputController(
    val state: QuestionnaireItem.CountryItem,
    override val containerView: View,
    private val onDateSelected: ((String) -> Unit)?,
    val onValueChanged: (String?) -> Unit
) : LayoutContainer, QuestionnaireField, QuestionnaireBinding {

    /**
     * Default date instance of the device locale, so the text the user sees and parses changes
     * with the device settings.
     */
    private val displayFormat = SimpleDateFormat.getDateInstance()
    /**
     * Locale.US keeps the stored form in ASCII digits whatever the device locale is.
     */
    private val serverFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val fieldViews = SNSDateInputViews(containerView)

    init {
        fieldViews.titleView?.apply {
            text = state.item.title?.fromHtml(context)?.applyTextStyle(context, state.required)
            setLinkClickListener(onDateSelected)
        }

        fieldViews.hintView?.apply {
            text = state.item.description?.fromHtml(context)
            setLinkClickListener(onDateSelected)

            // Hidden when the description is null, empty or whitespace only.
            isVisible = state.item.description?.isNotBlank() == true
        }

        fieldViews.dateInput?.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Runs on every text change, including the setText calls in loadAnswer and in
                // applyAnswer's parse-error cleanup, so the owner is also told about those.
                onValueChanged(state.item.key)
            }
        })

        fieldViews.dateInput?.editText?.hint = state.item.placeholder
        fieldViews.dateInput?.setDateFormatter(displayFormat)
    }

    override fun validate(): Boolean {
        fieldViews.dateInput?.apply {
            // The error is recomputed on every call from the current text, for optional fields
            // too, so an optional field can show an error and still pass.
            error = state.errorMessage(containerView.context, editText?.text?.toString())
        }

        // Only a required field's error counts; for an optional field this is null and validation
        // succeeds.
        val hasError = if (state.item.required == true) fieldViews.dateInput?.error else null

        fieldViews.dateInput?.setStepState(
            if (hasError?.isNotEmpty() == true) SNSStepState.REJECTED else SNSStepState.INIT
        )

        return !(hasError?.isNotEmpty() == true)
    }

    override val key: String?
        get() = state.item.key

    override fun applyAnswer(questionnaire: Questionnaire): Questionnaire {
        val date = fieldViews.dateInput?.editText?.text?.toString()
        // Empty or blank input leaves the questionnaire unchanged rather than writing an empty
        // value.
        if (date.isNullOrBlank()) {
            return questionnaire
        }
        var result: Questionnaire? = null
        try {
            // parse date string based on current format
            displayFormat.parse(date)?.apply {
                result = setItemValue(
                    questionnaire,
                    state.sectionId,
                    state.item.key,
                    serverFormat.format(this)
                )
            }
        } catch (e: Exception) {
            // cleanup text view on parsing error
            fieldViews.dateInput?.editText?.setText(null)
        }
        // If the display format can't parse the text, result stays null, the field is cleared and
        // the questionnaire is returned unchanged.
        return result ?: questionnaire
    }

    override fun loadAnswer(questionnaire: Questionnaire) {
        getItemValue(questionnaire, state.sectionId, state.item.key)?.apply {
            // A stored value that is not yyyy-MM-dd fails to parse and leaves the field as it is.
            try {
                serverFormat.parse(this)?.apply {
                    fieldViews.dateInput?.editText?.setText(displayFormat.format(this))
                }
            } catch (e: Exception) {
            }
        }
    }
}
