/*
 * Binds a dropdown questionnaire row. The init block fills the title, description, placeholder and
 * end icon, and makes the field refuse typed input, so a tap, focus or an icon click calls onOpen.
 * The picker's choice arrives through onSelected(index), is kept in selectedOption and shown in
 * the field. loadAnswer restores a choice from a stored questionnaire by matching option value.
 * validate checks the visible text, while applyAnswer writes the option's value back.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import androidx.core.view.isVisible
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.common.appendRequiredMark as applyLinkStyle
import com.ixrevan.sns.core.common.setOnLinkClickListener
import com.ixrevan.sns.core.common.toSpanned as parseHtml
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.source.applicant.remote.Option
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValue
import com.ixrevan.sns.core.data.source.applicant.remote.setItemValue
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState as applyState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireItem as QuestionnaireItemState
import com.ixrevan.sns.presentation.screen.questionnary.validationError as errorMessage
import kotlinx.android.extensions.LayoutContainer
import timber.log.Timber

/**
 * Read-only text field that asks the caller to open an option picker through onOpen. The picker
 * reports the choice back through onSelected.
 */
internal class SNSSelectDropdownViewHolder(
    private val state: QuestionnaireItemState.DropdownState,
    override val containerView: View,
    private val onValueChanged: ((String) -> Unit)?,
    private val onSelected: (String?) -> Unit,
    private val onOpen: (QuestionnaireItemState.DropdownState) -> Unit,
) : LayoutContainer, QuestionnaireItem, QuestionnaireBinding, OnSelectionListener {

    /**
     * Set by onSelected and loadAnswer. Its value, not the field text, is what applyAnswer stores.
     */
    private var selectedOption: Option? = null
    /**
     * Every view here may be null, so each use below goes through a safe call and silently does
     * nothing when a view is absent.
     */
    private val views = TextInputViews(containerView)

    init {
        views.titleView?.apply {
            text =
                state.item.title?.parseHtml(context)?.applyLinkStyle(context, state.required)
            setOnLinkClickListener(onValueChanged)
        }
        views.descriptionView?.apply {
            text = state.item.description?.parseHtml(context)
            setOnLinkClickListener(onValueChanged)
            // A null, empty or whitespace-only description hides the view, so no empty gap is left
            // under the title.
            isVisible = !state.item.description.isNullOrBlank()
        }
        views.inputLayout?.editText?.hint = state.item.placeholder
        views.inputLayout?.endIconDrawable = SNSMobileSDK.instance.iconHandler
            .getIcon(containerView.context, SNSIconHandler.SNSCommonIcons.MORE.imageName)
        views.inputLayout?.setEndIconOnClickListener(::onEndIconClick)
        views.inputLayout?.editText?.setOnClickListener(::onEditClick)
        views.inputLayout?.editText?.setOnFocusChangeListener(::onFocusChanged)
        // With no key listener the field takes no typed input, so its text changes only through
        // setText from a picked or loaded option.
        views.inputLayout?.editText?.keyListener = null
    }

    override fun validate(): Boolean {
        // The error text comes from validationError applied to the text currently in the field,
        // not to selectedOption.
        views.inputLayout?.let { tiLayout ->
            tiLayout.error =
                errorMessage(state, containerView.context, tiLayout.editText?.text?.toString())
        }
        // An error fails validation only for required items: with required false and an error
        // message present, hasError is false, the state stays INIT and validate returns true while
        // the message still shows.
        val hasError = state.item.required == true && !views.inputLayout?.error.isNullOrEmpty()
        views.inputLayout?.applyState(
            if (hasError) {
                SNSStepState.REJECTED
            } else {
                SNSStepState.INIT
            }
        )
        return !hasError
    }

    override fun onSelected(selectedIndex: Int) {
        val options = state.item.options ?: return
        // Out-of-range indexes, such as -1 or 3 for a three-option list, are ignored and leave the
        // previous selection untouched.
        if (selectedIndex < 0 || selectedIndex > options.lastIndex) return

        selectedOption = options[selectedIndex]

        views.inputLayout?.editText?.setText(selectedOption?.toString())

        Timber.d("SNSSelectDropdownViewHolder: selected - $selectedOption")
        // The owner is told the item key, not the index or the option.
        onSelected.invoke(state.item.key)
    }

    override fun applyAnswer(questionnaire: Questionnaire): Questionnaire {
        Timber.d("SNSSelectDropdownViewHolder: update")

        // If the input layout or its edit text is missing, the questionnaire is returned
        // unchanged.
        val inputLayout = views.inputLayout ?: return questionnaire
        val editText = inputLayout.editText ?: return questionnaire

        // Passes the option value from selectedOption, or null when nothing has been picked or
        // loaded.
        return setItemValue(
            questionnaire, state.sectionId,
            state.item.key,
            selectedOption?.value,
        )
    }

    override val key: String?
        get() = state.item.key

    override fun loadAnswer(questionnaire: Questionnaire) {
        val editText = views.inputLayout?.editText ?: return
        val value = getItemValue(questionnaire, state.sectionId, state.item.key)
        // A stored value that matches no option returns early, leaving selectedOption and the
        // field text as they were.
        val option = state.item.options?.firstOrNull { it.value == value } ?: return
        selectedOption = option
        editText.setText(option.label)
    }

    private fun onEndIconClick(view: View) {
        onOpen.invoke(state)
    }

    private fun onEditClick(view: View) {
        onOpen.invoke(state)
    }

    private fun onFocusChanged(v: View?, hasFocus: Boolean) {
        // Focus alone also opens the picker, so reaching the field without tapping it still calls
        // onOpen; losing focus does nothing.
        if (hasFocus) {
            onOpen.invoke(state)
        }
    }
}
