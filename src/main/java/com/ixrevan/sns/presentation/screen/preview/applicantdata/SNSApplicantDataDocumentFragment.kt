/*
 * Renders an editable form with one view per applicant data field from the view model and sends
 * the entered values back to the view model when the form is submitted. Gender and country
 * observers fill maps from stored key to display text. Views read these maps when they are
 * created, and submitValues maps the display text back to keys. Each field view's tag holds its
 * field, and that tag is how submitted values and returned errors are matched to views. The option
 * maps are observed before the field list, so they can be in place when the field views are built.
 */
package com.ixrevan.sns.presentation.screen.preview.applicantdata

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.common.ProgressHandler
import com.ixrevan.sns.core.common.getStringByName
import com.ixrevan.sns.core.common.getStringIdByName
import com.ixrevan.sns.core.common.hideKeyboard
import com.ixrevan.sns.core.common.setChildrenEnabled
import com.ixrevan.sns.core.common.toFieldLabel
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.model.ApplicantDataField
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.FieldName
import com.ixrevan.sns.core.widget.SNSApplicantDataCalendarFieldView
import com.ixrevan.sns.core.widget.SNSApplicantDataFieldView
import com.ixrevan.sns.core.widget.SNSApplicantDataSelectionCountryFieldView
import com.ixrevan.sns.core.widget.SNSApplicantDataSelectionFieldView
import com.ixrevan.sns.presentation.screen.preview.PreviewBaseFragment
import com.ixrevan.sns.presentation.screen.preview.applicantdata.SNSApplicantDataDocumentViewModel.ApplicantData as ApplicantDataEntry
import java.text.Collator
import java.util.Collections
import resources.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

internal class SNSApplicantDataDocumentFragment : PreviewBaseFragment<SNSApplicantDataDocumentViewModel>() {

    /**
     * The fragment's arguments go to the factory as default args, so the view model's
     * SavedStateHandle is seeded with ARGS_DOCUMENT.
     */
    private val viewModelDelegate by viewModels<SNSApplicantDataDocumentViewModel>(factoryProducer = {
        SNSApplicantDataDocumentViewModelFactory(this, serviceLocator, arguments)
    })

    companion object {

        private const val ARGS_DOCUMENT = "ARGS_DOCUMENT"

        // The document is stored under ARGS_DOCUMENT, which the view model reads through its saved
        // state.
        fun newInstance(document: Document): Fragment =
            SNSApplicantDataDocumentFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARGS_DOCUMENT, document)
                }
            }


        // Builds a new string from every character of source, keeping only digits and '+'. For
        // example, "+1 (555)" becomes "+1555".
        private class PhoneInputFilter : InputFilter {
            /**
             * Keeps only digits and '+' characters of the source.
             */
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int,
            ): CharSequence =
                StringBuilder().apply {
                    for (i in 0 until source.length) {
                        val char = source[i]
                        if (char.isDigit() || (char == '+')) {
                            append(char)
                        }
                    }
                }

        }
    }

    /**
     * Maps a stored gender key to its display text. It is filled by the defaultValues observer and
     * stays empty until then, so a gender view built before that has no items.
     */
    private var genderOptions: Map<String, String> = mapOf()

    /**
     * Maps a stored country key to its display text, filled by the filteredValues observer.
     * Country views and the reverse lookup in submitValues both use it.
     */
    private var countryOptions: Map<String, String> = mapOf()

    override val viewModel: SNSApplicantDataDocumentViewModel
        get() = viewModelDelegate

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.sns_fragment_applicantdata_document

    /**
     * These lookups run on every access and return null once the fragment has no view, so each
     * call site uses safe calls.
     */
    private val titleView: TextView?
        get() = view?.findViewById(R.id.title)

    private val subtitleView: TextView?
        get() = view?.findViewById(R.id.subtitle)

    private val submitButton: Button?
        get() = view?.findViewById(R.id.submitButton)

    private val fieldsContainer: ViewGroup?
        get() = view?.findViewById(R.id.fields)

    private fun createView(
        field: ApplicantDataField,
        context: Context,
        value: String,
    ) = when (field) {
        is ApplicantDataField.Field -> createFieldView(field, context, value)
        is ApplicantDataField.CustomField -> createCustomFieldView(field, context, value)
    }

    /**
     * The label comes from a string resource named after the field, such as
     * "sns_data_custom_field_employer" for a field named "employer". If that string is empty, the
     * field's own label is used.
     */
    private fun createCustomFieldView(field: ApplicantDataField.CustomField, context: Context, value: String): SNSApplicantDataFieldView =
        SNSApplicantDataFieldView(context).apply {
            val customKey = String.format("sns_data_custom_field_%s", field.name)
            val processedLabel = field.label
            val modifiedLabel = getStringByName(context, customKey).takeIf { it.isNotEmpty() } ?: processedLabel
            label = toFieldLabel(modifiedLabel, context, field.required)
            // The field is stored as the tag so that submitValues and the errors observer can find
            // this view again.
            tag = field
            hint = getLocalizedString(if (field.required) R.string.field_hint_required else R.string.field_hint_optional)
            setValue(value)
        }

    /**
     * Picks a widget and input type by field name. The trailing apply then sets the label, tag and
     * hint that every field view shares.
     */
    private fun createFieldView(field: ApplicantDataField.Field, context: Context, value: String) = when (field.name) {
        FieldName.gender -> {
            SNSApplicantDataSelectionFieldView(context).apply {
                // Display texts are sorted with a collator for the SDK locale. The stored key is
                // shown as its display text, and an unknown key shows as empty.
                items = Collator.getInstance(SNSMobileSDK.instance.getLocale()).run {
                    genderOptions.values.toMutableList().also {
                        Collections.sort(it, this)
                    }
                }.toTypedArray()
                setValue(genderOptions[value] ?: "")
            }
        }

        FieldName.country, FieldName.countryOfBirth, FieldName.nationality -> {
            SNSApplicantDataSelectionCountryFieldView(context).apply {
                // The whole country map becomes the picker items. The stored key is converted to
                // its display text in the same way as for gender.
                items = SNSCountryPicker.CountryItem
                    .fromMap(countryOptions)
                setValue(countryOptions[value] ?: "")
            }
        }

        FieldName.email -> {
            SNSApplicantDataFieldView(context).apply {
                setValue(value)
                editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
        }

        FieldName.phone -> {
            SNSApplicantDataFieldView(context).apply {
                setValue(value)
                editText?.inputType = InputType.TYPE_CLASS_PHONE
                // Assigning a new array replaces any filters already on the edit text.
                editText?.filters = arrayOf(PhoneInputFilter())
            }
        }

        FieldName.legalName,
        FieldName.firstName,
        FieldName.lastName,
        FieldName.middleName,
        FieldName.state,
        FieldName.stateOfBirth,
        FieldName.street,
        FieldName.subStreet,
        FieldName.town,
        FieldName.placeOfBirth,
        FieldName.postCode,-> {
            SNSApplicantDataFieldView(context).apply {
                setValue(value)
                editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            }
        }

        FieldName.dob -> SNSApplicantDataCalendarFieldView(context).apply {
            setValue(value)
        }

        else -> SNSApplicantDataFieldView(context).apply {
            setValue(value)
        }
    }.apply {
        // The label resource is named "sns_data_field_<name>". When the lookup returns 0, the raw
        // field name is used as the label.
        val resId = getStringIdByName(context, String.format("sns_data_field_%s", field.name.value))
        val fieldLabel = if (resId != 0) getLocalizedString(resId) else field.name.value
        label = toFieldLabel(fieldLabel, context, field.required)
        tag = field
        hint = getLocalizedString(if (field.required) R.string.field_hint_required else R.string.field_hint_optional)
    }

    /**
     * Reads every child of the container and builds one entry per field. Selection fields send
     * back the key whose display text matches what the view shows.
     */
    private fun submitValues() {
        fieldsContainer?.apply {
            val entries = children.mapNotNull {
                // Each child is cast directly, so a child of any other type would throw here.
                val fieldView = it as SNSApplicantDataFieldView
                val field = fieldView.tag
                when (field) {
                    is ApplicantDataField.Field -> {
                        when (field.name) {
                            // The first key whose display text equals the view's text is sent, and
                            // no match sends "". For example, with {"M" to "Male"}, a view showing
                            // "Male" sends "M".
                            FieldName.gender -> ApplicantDataEntry(
                                field = field,
                                value = genderOptions.entries.firstOrNull { entry ->
                                    entry.value == fieldView.value
                                }?.key ?: "",
                            )

                            FieldName.country, FieldName.countryOfBirth, FieldName.nationality -> ApplicantDataEntry(
                                field = field,
                                value = countryOptions.entries.firstOrNull { entry ->
                                    entry.value == fieldView.value
                                }?.key ?: "",
                            )

                            else -> {
                                ApplicantDataEntry(
                                    field = field,
                                    value = fieldView.value,
                                )
                            }
                        }
                    }

                    is ApplicantDataField.CustomField -> ApplicantDataEntry(
                        field = field,
                        value = fieldView.value,
                    )

                    else -> null
                }
            }
            // entries is a lazy sequence over the children, so views are read only as the view
            // model iterates it.
            viewModel.submitApplicantData(entries)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        titleView?.setText(getLocalizedString(R.string.applicant_data_title))
        subtitleView?.setText(getLocalizedString(R.string.applicant_data_subtitle))
        submitButton?.setText(getLocalizedString(R.string.applicant_data_submit))

        // The button and the last field's Done action both go through submitValues.
        submitButton?.setOnClickListener {
            submitValues()
        }

        // Only the maps are updated here. Views that already exist keep the options they were
        // built with, until the fields list is emitted again.
        viewModel.filteredValues.observe(viewLifecycleOwner) {
            countryOptions = it
        }

        viewModel.defaultValues.observe(viewLifecycleOwner) {
            genderOptions = it
        }

        // Progress is shown only when the host activity implements ProgressHandler.
        viewModel.progress().observe(viewLifecycleOwner) {
            (activity as? ProgressHandler)?.showProgress(it)
        }

        viewModel.fieldsEnabled().observe(viewLifecycleOwner) {
            fieldsContainer?.setChildrenEnabled(it)
        }

        viewModel
            .fields
            .observe(viewLifecycleOwner) {
                // Each emission removes and rebuilds every field view from the emitted values,
                // which replaces any text typed before.
                fieldsContainer?.removeAllViews()
                it.forEachIndexed { index, applicantDataEntry ->
                    fieldsContainer?.apply {
                        val view = createView(applicantDataEntry.field, requireContext(), applicantDataEntry.value)

                        // The first field takes focus. The last one gets a Done action that
                        // submits, and a single field gets both.
                        if (index == 0) {
                            view.editText?.requestFocus()
                        }

                        if (index == it.lastIndex) {
                            view.editText?.imeOptions = EditorInfo.IME_ACTION_DONE
                            view.setOnSubmitForm {
                                submitValues()
                            }
                        }

                        addView(
                            view,
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                            ),
                        )
                    }
                }
                // After the rebuild, the keyboard is hidden for whichever view currently has
                // focus.
                requireActivity().currentFocus?.let { focusedView ->
                    hideKeyboard(focusedView)
                }
                // The SDK's optional view handler, if one is set, gets the rebuilt container.
                fieldsContainer?.let { container ->
                    SNSMobileSDK.instance.getViewHandler()?.handle(container)
                }
            }

        viewModel
            .errors
            .observe(viewLifecycleOwner) {
                // Each error is shown on the first view whose tag equals the error's field. An
                // error with no matching view is skipped.
                it.forEach { entry ->
                    fieldsContainer?.children?.map { it as SNSApplicantDataFieldView }?.firstOrNull { it.tag == entry.field }?.apply {
                        setError(getLocalizedString(entry.error))
                    }
                }

                // Any emission with errors also shows one dialog, even when only some of the
                // errors matched a view.
                if (it.isNotEmpty()) {
                    MaterialAlertDialogBuilder(requireContext()).apply {
                        setMessage(getLocalizedString(R.string.applicant_data_error))
                        setNegativeButton(getLocalizedString(R.string.dialog_ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }.create().show()
                }
            }
    }
}
