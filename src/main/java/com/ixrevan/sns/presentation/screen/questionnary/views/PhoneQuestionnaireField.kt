/*
 * Presents a phone-number question with an HTML title and description, an input layout with a
 * country picker, and validation and answer transfer for the questionnaire. Construction creates
 * the picker only when app config is present, and it adds a text watcher so that each later edit
 * reports the item key and refreshes the inline error. validate checks the current text with the
 * same error builder the watcher uses. applyAnswer writes the number back with whitespace removed,
 * and loadAnswer picks a country from the stored number, rebinds the picker and restores the text.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.text.InputType
import android.view.View
import androidx.core.widget.addTextChangedListener
import extensions.getFilterValues as countryMap
import com.ixrevan.sns.core.common.appendRequiredMark as applyLinks
import com.ixrevan.sns.core.common.setOnLinkClickListener
import com.ixrevan.sns.core.common.toSpanned as fromHtml
import com.ixrevan.sns.core.common.getStringResource as getStringRes
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValue
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValues
import com.ixrevan.sns.core.data.source.applicant.remote.setItemValue
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState as updateState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireItem
import com.ixrevan.sns.presentation.screen.questionnary.views.QuestionnaireItem as QuestionnaireFieldView
import kotlinx.android.extensions.LayoutContainer
import picker.CountryPicker as CountryPickerController
import com.ixrevan.sns.core.StringRes

/**
 * valueListener receives the item key, not the typed text, on each edit.
 */
internal class PhoneQuestionnaireField(
    val state: QuestionnaireItem.RadioItem,
    override val containerView: View,
    private val onAction: ((String) -> Unit)?,
    val valueListener: (String) -> Unit,
) : LayoutContainer, QuestionnaireFieldView, QuestionnaireBinding {

    private val viewHolder: FlaggedInputViews = FlaggedInputViews(containerView)

    private var countryPicker: CountryPickerController? = null

    /**
     * Rebuilt from state on every read, so each use gets a new list; an absent countries map gives
     * an empty list.
     */
    private val countryItems: List<SNSCountryPicker.CountryItem>
        get() = SNSCountryPicker.CountryItem.fromMap(state.countriesData?.countriesData?.countries ?: emptyMap())

    private fun findSelectedCountry(): SNSCountryPicker.CountryItem? {
        // Matches the configured current country code; null when no item has that code or the code
        // is missing.
        return countryItems.find { it.code == state.countriesData?.countriesData?.currentCountryCode }
    }

    init {
        viewHolder.titleView?.apply {
            text = state.item.title?.let { it.fromHtml(context) }
            setOnLinkClickListener(onAction)
        }

        viewHolder.flaggedInputLayout?.also {
            val selectedItem: SNSCountryPicker.CountryItem? = findSelectedCountry()
            // Without app config no picker is created, so later validity checks see null: the
            // phone-invalid error never shows and applyAnswer stores an empty string.
            state.countriesData?.appConfig?.let { config ->
                countryPicker = CountryPickerController(
                    context = containerView.context,
                    appConfig = config
                ).apply {
                    bind(
                        flaggedInputLayout = it,
                        countryItems = countryItems,
                        selectedItem = selectedItem
                    )
                }
            }
        }
        viewHolder.descriptionView?.apply {
            val text = state.item.description?.let {
                // Passes the required flag along so the description can carry a required mark.
                it.fromHtml(context)?.applyLinks(context, state.required)
            }
            setText(text)
            setOnLinkClickListener(onAction)
            // Hidden when the description is null, empty or only whitespace, even though its text
            // was set above.
            visibility =
                if (state.item.description?.isNotBlank() == true) View.VISIBLE else View.GONE
        }

        viewHolder.flaggedInputLayout?.editText?.hint = state.item.placeholder
        viewHolder.flaggedInputLayout?.editText?.inputType = InputType.TYPE_CLASS_PHONE

        // Setting the text from code, as loadAnswer does, also fires this watcher.
        viewHolder.flaggedInputLayout?.editText?.addTextChangedListener(
            afterTextChanged = { editable ->

                valueListener.invoke(state.item.key)

                val text = editable.toString()

                viewHolder.flaggedInputLayout?.error =
                    if (text.isNotEmpty()) {
                        buildErrorMessage(
                            state.item.required,
                            viewHolder.flaggedInputLayout?.editText?.text.toString()
                        )
                    } else {
                        // Emptying the field clears the error instead of showing the required
                        // message; that message appears only through validate.
                        null
                    }
            }
        )

    }

    private fun buildErrorMessage(
        isRequired: Boolean?,
        value: String
    ): String {
        // Branch order matters: a blank required value gets the required error before the phone
        // check runs, and optional fields always get an empty string.
        return when {
            isRequired == true && value.isBlank() ->
                containerView.context.getStringRes(StringRes.requiredFieldError).toString()

            countryPicker?.isValid() == false && isRequired == true -> {
                containerView.context.getStringRes(StringRes.phoneInvalid).toString()

            }

            else -> ""
        }
    }

    override fun validate(): Boolean {

        viewHolder.flaggedInputLayout?.error =
            buildErrorMessage(
                state.item.required,
                viewHolder.flaggedInputLayout?.editText?.text.toString()
            )

        // True when a required field ended up with a non-empty error; an optional field is never
        // flagged.
        val isValid =
            state.item.required == true && viewHolder.flaggedInputLayout?.error.isNullOrEmpty().not()

        viewHolder.flaggedInputLayout?.updateState(
            if (isValid)
                SNSStepState.REJECTED else SNSStepState.INIT
        )

        // Returns true when the field passes: for a required field with a valid picker, the error
        // is "", the flag is false, the state is INIT and the result is true.
        return !isValid
    }

    override fun applyAnswer(questionnaire: Questionnaire): Questionnaire {

        // For example, "+44 20 7946" becomes "+44207946"; an invalid or missing picker stores ""
        // instead.
        val value =
            if (countryPicker?.isValid() == true) viewHolder.flaggedInputLayout?.editText?.text?.filter {
                !it.isWhitespace()
            }.toString() else ""

        return setItemValue(
            questionnaire = questionnaire,
            groupId = state.sectionId,
            itemId = state.item.key,
            any = value
        )
    }

    override val key: String? get() = state.item.key

    override fun loadAnswer(questionnaire: Questionnaire) {

        // Countries here come from the app config map, unlike the list bound in init.
        val countries =
            SNSCountryPicker.CountryItem.fromMap(state.countriesData?.appConfig?.countryMap() ?: emptyMap())
        val number =
            getItemValue(
                questionnaire = questionnaire,
                groupId = state.sectionId,
                itemId = state.item.key
            )
        // Pick the mask whose dialing code appears in the stored number
        var selectedValue =
            state.countriesData?.appConfig?.phoneMasks?.entries?.find { element ->
            number?.contains("+${element.value.countryCode ?: -1}") == true
        }

        // The match uses contains, so the first mask in map order whose code appears anywhere in
        // the number wins, and a mask without a country code tests for "+-1". With no match, or no
        // country item for the mask key, the configured current country is used.
        var selectedCountry = countryItems.find { it.code == selectedValue?.key }

        if (selectedCountry == null) {
            selectedCountry = findSelectedCountry()
        }

        viewHolder.flaggedInputLayout?.also {
            // Rebinding uses the picker created in init; if there is none, the country selection
            // is skipped but the text is still restored.
            countryPicker?.bind(it, countries, selectedCountry)
            // Reads the stored value again; this setText triggers the watcher from init, so
            // valueListener fires and the error is recomputed.
            it.editText?.setText(
                getItemValue(
                    questionnaire = questionnaire,
                    groupId = state.sectionId,
                    itemId = state.item.key
                )
            )
        }
    }

}
