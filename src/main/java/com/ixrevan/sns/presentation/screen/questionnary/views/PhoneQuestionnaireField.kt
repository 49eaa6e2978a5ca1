package com.ixrevan.sns.presentation.screen.questionnary.views

import android.text.InputType
import android.view.View
import androidx.core.widget.addTextChangedListener
import appconfig.countryMap
import com.ixrevan.sns.core.common.applyLinks
import com.ixrevan.sns.core.common.bindOnChange
import com.ixrevan.sns.core.common.fromHtml
import com.ixrevan.sns.core.common.getStringRes
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.QuestionnaireUtils
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.updateState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireItem
import container.QuestionnaireFieldContract
import picker.CountryPickerController
import resources.StringRes

internal class PhoneQuestionnaireField(
    val state: QuestionnaireItem.CheckboxItem,
    override val containerView: View,
    private val onAction: ((String) -> Unit)?,
    val valueListener: (String) -> Unit,
) : QuestionnaireFieldContract, QuestionnaireFieldView, QuestionnaireBinding {

    private val viewHolder: FlaggedInputViews = FlaggedInputViews(containerView)

    private var countryPicker: CountryPickerController? = null

    /**
     * Rebuilt from the countries map on every access, so each call gets a fresh list. An absent
     * map gives an empty list.
     */
    private val countryItems: List<SNSCountryPicker.CountryItem>
        get() = SNSCountryPicker.CountryItem.fromMap(state.countriesData?.countryResult?.countries ?: emptyMap())

    private fun findSelectedCountry(): SNSCountryPicker.CountryItem? {
        return countryItems.find { it.code == state.countriesData?.countryResult?.currentCountryCode }
    }

    init {
        viewHolder.titleView?.apply {
            text = state.item.title?.let { it.fromHtml(context) }
            bindOnChange(this, onAction)
        }

        viewHolder.flaggedInputLayout?.also {
            val selectedItem: SNSCountryPicker.CountryItem? = findSelectedCountry()
            // Without appConfig the picker stays null. Then applyAnswer always stores "" and the
            // phoneInvalid check never fires.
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
                it.fromHtml(context)?.applyLinks(context, state.links)
            }
            setText(text)
            bindOnChange(this, onAction)
            visibility =
                if (state.item.description?.isNotBlank() == true) View.VISIBLE else View.GONE
        }

        viewHolder.flaggedInputLayout?.editText?.hint = state.item.placeholder
        viewHolder.flaggedInputLayout?.editText?.inputType = InputType.TYPE_CLASS_PHONE

        // Runs on every edit, including the setText in loadAnswer. Emptying the field clears the
        // error even when the field is required.
        viewHolder.flaggedInputLayout?.editText?.addTextChangedListener(
            afterTextChanged = { editable ->

                valueListener.invoke(state.item.id)

                val text = editable.toString()

                viewHolder.flaggedInputLayout?.error =
                    if (text.isNotEmpty()) {
                        buildErrorMessage(
                            state.item.required,
                            viewHolder.flaggedInputLayout?.editText?.text.toString()
                        )
                    } else {
                        null
                    }
            }
        )

    }

    /**
     * Returns "" rather than null when there is no error; callers treat both as no error. An
     * invalid number is reported only for required fields.
     */
    private fun buildErrorMessage(
        isRequired: Boolean?,
        value: String
    ): String {
        return when {
            isRequired == true && value.isBlank() ->
                containerView.context.getStringRes(StringRes.fieldRequired).toString()

            countryPicker?.isValid() == false && isRequired == true -> {
                containerView.context.getStringRes(StringRes.phoneInvalid).toString()

            }

            else -> ""
        }
    }

    /**
     * isValid is true when a required field shows an error. That case gets REJECTED and returns
     * false. A non-required field always returns true.
     */
    override fun validate(): Boolean {

        viewHolder.flaggedInputLayout?.error =
            buildErrorMessage(
                state.item.required,
                viewHolder.flaggedInputLayout?.editText?.text.toString()
            )

        val isValid =
            state.item.required == true && viewHolder.flaggedInputLayout?.error.isNullOrEmpty().not()

        viewHolder.flaggedInputLayout?.updateState(
            if (isValid)
                SNSStepState.REJECTED else SNSStepState.INIT
        )

        return !isValid
    }

    override fun applyAnswer(questionnaire: Questionnaire): Questionnaire {

        // Whitespace is stripped, so "+1 555 0100" is stored as "+15550100". A missing or invalid
        // picker stores "".
        val value =
            if (countryPicker?.isValid() == true) viewHolder.flaggedInputLayout?.editText?.text?.filter {
                !it.isWhitespace()
            }.toString() else ""

        return QuestionnaireUtils.withAnswer(
            questionnaire = questionnaire,
            sectionIdentifier = state.sectionId,
            questionIdentifier = state.item.id,
            value = value
        )
    }

    override fun getKey(): String? = state.item.id

    /**
     * The picker is rebound with countries from appConfig's countryMap, not the countryItems used
     * in init.
     */
    override fun loadAnswer(questionnaire: Questionnaire) {

        val countries =
            SNSCountryPicker.CountryItem.fromMap(state.countriesData?.appConfig?.countryMap() ?: emptyMap())
        val number =
            QuestionnaireUtils.getAnswer(
                questionnaire = questionnaire,
                sectionIdentifier = state.sectionId,
                questionIdentifier = state.item.id
            )
        // Pick the mask whose dialing code appears in the stored number
        var selectedValue =
            state.countriesData?.appConfig?.phoneMasks?.entries?.find { element ->
            number?.contains("+${element.value.countryCode ?: -1}") == true
        }

        // The first mask in map order whose "+code" appears in the number wins. A mask with no
        // code looks for "+-1". With no match, the current country is used.
        var selectedCountry = countryItems.find { it.code == selectedValue?.key }

        if (selectedCountry == null) {
            selectedCountry = findSelectedCountry()
        }

        viewHolder.flaggedInputLayout?.also {
            countryPicker?.bind(it, countries, selectedCountry)
            // The stored answer is shown unchanged. If no picker exists, binding is skipped but
            // the text is still set.
            it.editText?.setText(
                QuestionnaireUtils.getAnswer(
                    questionnaire = questionnaire,
                    sectionIdentifier = state.sectionId,
                    questionIdentifier = state.item.id
                )
            )
        }
    }

}
