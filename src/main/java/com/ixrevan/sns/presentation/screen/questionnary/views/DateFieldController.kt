/*
 * Binds a date-and-time question to a text input. It converts between the device's default
 * date-time display format and a fixed ISO-style pattern used for stored answers. The same
 * dateParser is handed to the input and used by applyAnswer to parse the typed text, so the
 * display form matches what is parsed. loadAnswer converts stored text to display text,
 * applyAnswer converts it back, and validate reports errors through the input and the step state.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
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
import com.ixrevan.sns.presentation.screen.questionnary.validationError
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.extensions.LayoutContainer

internal class DateFieldController(
    val data: QuestionnaireItem.DropdownItem,
    override val containerView: View,
    private val onLinkClick: ((String) -> Unit)?,
    val onValueChanged: (String) -> Unit
) : LayoutContainer, QuestionnaireField, QuestionnaireBinding {

    @SuppressLint("SimpleDateFormat")
    private val dateParser = DateFormat.getDateTimeInstance()
    /**
     * The fixed US locale keeps stored answers independent of the device language. Minutes are
     * kept and seconds are dropped.
     */
    private val isoFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US) // ISO 8601

    private val viewHolder = DateQuestionViews(containerView).also {
        it.titleView?.run {
            text = data.item.title?.toSpanned(context)?.formatTitle(context, data.required)
            setOnLinkClickListener(onLinkClick)
        }

        it.descriptionView?.run {
            text = data.item.description?.toSpanned(context)
            setOnLinkClickListener(onLinkClick)
            visibility = if (data.item.description.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        it.dateInput?.run {
            // Reports the key after each edit, including the setText calls made by loadAnswer and
            // applyAnswer.
            editText?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    onValueChanged(data.item.key)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            })
            editText?.hint = data.item.placeholder
            setDateFormatter(dateParser)
        }
    }

    override fun validate(): Boolean {
        viewHolder.dateInput?.run {
            error = validationError(data, containerView.context, editText?.text?.toString())
        }

        // Error text shows for any item, but only a required item makes validation fail.
        val hasError = data.item.required == true && viewHolder.dateInput?.error?.isNotEmpty() == true

        viewHolder.dateInput?.run {
            setStepState(if (hasError) SNSStepState.REJECTED else SNSStepState.INIT)
        }

        return !hasError
    }

    override fun applyAnswer(questionnaire: Questionnaire): Questionnaire {
        val value = viewHolder.dateInput?.editText?.text?.toString()
        // Blank text returns the questionnaire unchanged, so a value already stored for this key
        // is kept, not removed.
        if (value.isNullOrBlank()) {
            return questionnaire
        } else {
            return try {
                val date = dateParser.parse(value)
                if (date != null) {
                    setItemValue(
                        questionnaire, data.sectionId,
                        data.item.key,
                        isoFormatter.format(date)
                    )
                } else {
                    questionnaire
                }
            } catch (e: Exception) {
                // Text that does not parse is wiped, which also fires the text watcher, and
                // nothing is saved.
                viewHolder.dateInput?.editText?.setText(null)
                questionnaire
            }
        }
    }

    override val key get() = data.item.key

    override fun loadAnswer(questionnaire: Questionnaire) {
        val value = getItemValue(questionnaire, data.sectionId, data.item.key)
        viewHolder.dateInput?.editText?.run {
            setText(
                if (value.isNullOrBlank()) {
                    null
                } else {
                    try {
                        // A stored value in the ISO pattern becomes display text. Anything that
                        // does not parse shows as an empty field.
                        isoFormatter.parse(value)?.let { dateParser.format(it) }
                    } catch (e: Exception) {
                        null
                    }
                }
            )
        }
    }

}
