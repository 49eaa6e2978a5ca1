/*
 * Binds a country question to an input that shows a flag image. The title, hint, placeholder and a
 * trailing "more" icon are set up. When the item carries a country map, the text field becomes a
 * picker trigger instead of a typing field. A country chosen in the SDK picker, or matched by code
 * in loadAnswer, goes through selectCountry, which records it, shows its name and flag, and
 * revalidates. applyAnswer writes the selected country's code, while validate checks the displayed
 * text.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import extensions.getFilterValues as countryMap
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.common.appendRequiredMark as formatTitle
import com.ixrevan.sns.core.common.setOnLinkClickListener
import com.ixrevan.sns.core.common.toSpanned
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.listener.getFlagDrawable
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValue
import com.ixrevan.sns.core.data.source.applicant.remote.setItemValue
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState as setStepState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireItem
import com.ixrevan.sns.presentation.screen.questionnary.views.QuestionnaireItem as QuestionnaireField
import com.ixrevan.sns.presentation.screen.questionnary.validationError
import kotlinx.android.extensions.LayoutContainer

internal class CountryFieldController(
    val data: QuestionnaireItem.CountryItem,
    override val containerView: View,
    private val onLinkClick: ((String) -> Unit)?,
    val onValueChanged: (String) -> Unit
) : LayoutContainer, QuestionnaireField, QuestionnaireBinding {

    private val viewHolder = SNSFlaggedInputViews(containerView).also {
        it.titleView?.run {
            text = data.item.title?.toSpanned(context)?.formatTitle(context, data.required)
            setOnLinkClickListener(onLinkClick)
        }

        it.hintView?.run {
            text = data.item.description?.toSpanned(context)
            setOnLinkClickListener(onLinkClick)
            visibility = if (data.item.description.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        it.flaggedInput?.run {
            editText?.hint = data.item.placeholder
            endIconDrawable = SNSMobileSDK.iconHandler.getIcon(containerView.context, SNSIconHandler.SNSCommonIcons.MORE.imageName)
            // Fires on every text change, including the setText in selectCountry, so a pick or a
            // loaded answer also reports the key.
            editText?.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    onValueChanged(data.item.key)
                }

                override fun afterTextChanged(s: Editable?) = Unit

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            })
        }

        // With no config or no map, countries stays null and the field keeps normal keyboard input
        // with no picker.
        val countries = data.countriesData?.appConfig?.countryMap()?.let { SNSCountryPicker.CountryItem.fromMap(it) }
        if (countries != null) {
            val pickCountry = Runnable { showCountryPicker(countries) }

            // The field is not typed into; tapping or focusing it opens the country picker
            it.flaggedInput?.editText?.run {
                setOnClickListener { pickCountry.run() }
                setOnFocusChangeListener { _, hasFocus -> if (hasFocus) pickCountry.run() }
                // Removing the key listener stops keyboard editing, so text can only arrive
                // through selectCountry.
                keyListener = null
            }
        }
    }

    private fun showCountryPicker(countries: List<SNSCountryPicker.CountryItem>) {
        SNSMobileSDK.countryPicker.pickCountry(containerView.context, countries, object : SNSCountryPicker.CountryPickerListener {
            override fun onCountrySelected(country: SNSCountryPicker.CountryItem) {
                selectCountry(country)
            }
        })
    }

    /**
     * This is the source of the saved answer; applyAnswer never reads the text shown in the field.
     */
    private var selectedCountry: SNSCountryPicker.CountryItem? = null

    private fun selectCountry(country: SNSCountryPicker.CountryItem?) {
        selectedCountry = country

        viewHolder.flaggedInput?.run {
            editText?.setText(country?.name)
            flagView?.run { setImageDrawable(country?.getFlagDrawable(context)) }
        }

        // Validation runs only for a real country. Clearing with null leaves any existing error on
        // the field.
        country?.run {
            validate()
        }
    }

    override fun validate(): Boolean {
        viewHolder.flaggedInput?.run {
            // The error text is set even for optional items. Only the step state and the return
            // value depend on required.
            error = validationError(data, containerView.context, editText?.text.toString())
        }

        val hasError = data.item.required == true && viewHolder.flaggedInput?.error?.isNotEmpty() == true

        viewHolder.flaggedInput?.run {
            setStepState(if (hasError) SNSStepState.REJECTED else SNSStepState.INIT)
        }

        return !hasError
    }

    override fun applyAnswer(questionnaire: Questionnaire): Questionnaire {
        // The code is null when nothing is selected or when the loaded value matched no country.
        return setItemValue(
            questionnaire, data.sectionId,
            data.item.key,
            selectedCountry?.code
        )
    }

    override val key get() = data.item.key

    override fun loadAnswer(questionnaire: Questionnaire) {
        // Unlike the constructor, a missing map gives an empty list here, so no match is found and
        // the field is cleared.
        val countries = SNSCountryPicker.CountryItem.fromMap(data.countriesData?.appConfig?.countryMap().orEmpty())
        val value = getItemValue(questionnaire, data.sectionId, data.item.key)
        // A stored code with no matching country selects null, which empties both the text and the
        // flag.
        selectCountry(countries.firstOrNull { it.code == value })
    }

}
