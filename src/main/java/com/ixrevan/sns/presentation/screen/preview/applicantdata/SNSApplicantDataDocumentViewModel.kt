/*
 * Turns the document set that matches the current document type into an editable list of applicant
 * fields, then validates and uploads the user's edits. prepareFields, an override of the base view
 * model, reads applicant and appConfig from the base class and posts the field list, the filtered
 * values and the default values to LiveData. submitApplicantData validates every entry and stops
 * early on errors. Otherwise it splits standard and custom entries and builds the payload,
 * including a nested address. It reloads the applicant to find which emptied fields to clear or
 * unset, fires an SDK event and uploads. On every exit path the progress and button LiveData are
 * reset.
 */
package com.ixrevan.sns.presentation.screen.preview.applicantdata

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.listener.SNSEvent
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.ApplicantDataField
import com.ixrevan.sns.core.data.model.FieldName
import com.ixrevan.sns.core.data.model.remote.Metavalue
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import com.ixrevan.sns.core.domain.GetApplicantUseCase
import com.ixrevan.sns.core.domain.GetConfigUseCase
import com.ixrevan.sns.core.domain.model.Either
import com.ixrevan.sns.domain.UploadApplicantDataUseCase
import com.ixrevan.sns.presentation.screen.preview.SNSBaseDocumentPreviewViewModel
import extensions.getDefaultValues
import extensions.getFilterValues
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch
import carsharing.anytime.utils.Event
import resources.R.string as StringRes

internal class SNSApplicantDataDocumentViewModel(
    savedStateHandle: SavedStateHandle,
    getConfigUseCase: GetConfigUseCase,
    getApplicantUseCase: GetApplicantUseCase,
    commonDataSource: CommonDataSource,
    private val uploadUseCase: UploadApplicantDataUseCase
) : SNSBaseDocumentPreviewViewModel(savedStateHandle, getConfigUseCase, getApplicantUseCase, commonDataSource) {

    /**
     * Each field pairs with a value as currently shown in the form; the public getters below
     * expose these four holders read-only.
     */
    private val fieldsLiveData = MutableLiveData<List<ApplicantData>>()
    private val errorsLiveData = MutableLiveData<List<ApplicantDataError>>()
    private val defaultValuesLiveData = MutableLiveData<Map<String, String>>()
    private val filteredValuesLiveData = MutableLiveData<Map<String, String>>()

    init {
        // Starts loading through the base class; the resulting field list arrives in
        // prepareFields.
        loadDocumentSets()
    }

    /**
     * Wire format for dates of birth; the form shows dates in the device's default date style, and
     * formatDate and formatFieldValue convert between the two.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * Maps a standard field to the applicant's stored value. Country falls back to the first
     * address, address parts come only from the first address keyed by the field name's value, and
     * any unlisted name yields null.
     */
    private fun getFieldValue(applicant: Applicant, field: ApplicantDataField.Field): String? {
        return when (field.name) {
            FieldName.firstName -> applicant.info?.firstName
            FieldName.lastName -> applicant.info?.lastName
            FieldName.middleName -> applicant.info?.middleName
            FieldName.phone -> applicant.phone
            FieldName.countryOfBirth -> applicant.info?.countryOfBirth
            FieldName.stateOfBirth -> applicant.info?.stateOfBirth
            FieldName.placeOfBirth -> applicant.info?.placeOfBirth
            FieldName.legalName -> applicant.info?.legalName
            FieldName.gender -> applicant.info?.gender
            FieldName.nationality -> applicant.info?.nationality
            FieldName.country -> applicant.info?.country ?: applicant.info?.addresses?.firstOrNull()?.get(field.name.value)
            FieldName.dob -> applicant.info?.dob?.let { formatDate(it) }
            FieldName.email -> applicant.email
            FieldName.town,
            FieldName.street,
            FieldName.subStreet,
            FieldName.flatNumber,
            FieldName.buildingNumber,
            FieldName.state,
            FieldName.postCode -> applicant.info?.addresses?.firstOrNull()?.get(field.name.value)
            else -> null
        }
    }

    /**
     * A stored dob such as "1990-05-17" is shown in the device's date style. Unparseable input
     * yields null, so the form shows the field empty.
     */
    private fun formatDate(date: String): String? {
        return try {
            val parsed = dateFormat.parse(date)
            parsed?.let { SimpleDateFormat.getDateInstance().format(it) }
        } catch (ignored: Exception) {
            null
        }
    }

    /**
     * Takes the first metadata entry whose key matches; duplicate keys after it are ignored.
     */
    private fun getCustomFieldValue(applicant: Applicant, field: ApplicantDataField.CustomField): String? =
        applicant.metadata?.firstOrNull { it.key == field.key }?.value

    /**
     * True only when the user erased a standard, clearable field that currently holds a non-empty
     * stored value.
     */
    private fun isFieldClearable(field: ApplicantDataField, applicant: Applicant, value: String): Boolean =
        field is ApplicantDataField.Field &&
            field.isClearable &&
            value.isEmpty() &&
            !getFieldValue(applicant, field).isNullOrEmpty()

    /**
     * Same test as isFieldClearable but keyed on isUnsettable, so one emptied field can land in
     * both lists.
     */
    private fun isFieldUnsettable(field: ApplicantDataField, applicant: Applicant, value: String): Boolean =
        field is ApplicantDataField.Field &&
            field.isUnsettable &&
            value.isEmpty() &&
            !getFieldValue(applicant, field).isNullOrEmpty()

    /**
     * Returns a string resource id describing the problem, or null when the value is acceptable.
     */
    private fun getFieldError(field: ApplicantDataField, value: String): Int? = when (field) {
        is ApplicantDataField.Field -> validateStandardField(field, value)
        is ApplicantDataField.CustomField -> validateCustomField(field, value)
    }

    /**
     * Cases are checked in order, so an empty required dob reports fieldRequired rather than
     * fieldInvalid.
     */
    private fun validateStandardField(field: ApplicantDataField.Field, value: String): Int? = when {
        field.required && value.isEmpty() -> StringRes.fieldRequired
        field.name == FieldName.dob && value.isNotEmpty() -> {
            try {
                val date = SimpleDateFormat.getDateInstance().parse(value)
                // The date must lie strictly before now; today or later is invalid, and text that
                // doesn't parse in the device's date style is invalid too.
                if (date != null && date >= Calendar.getInstance().time) StringRes.fieldInvalid else null
            } catch (e: Exception) {
                StringRes.fieldInvalid
            }
        }
        field.name == FieldName.email && value.isNotEmpty() -> {
            if (Patterns.EMAIL_ADDRESS.matcher(value).matches()) null else StringRes.fieldInvalid
        }
        else -> null
    }

    /**
     * Custom fields use isBlank, so whitespace-only counts as missing here, unlike the isEmpty
     * check for standard fields.
     */
    private fun validateCustomField(field: ApplicantDataField.CustomField, value: String): Int? =
        if (field.required && value.isBlank()) StringRes.fieldRequired else null

    private fun formatFieldValue(field: ApplicantDataField.Field, value: String): String? {
        return if (field.name == FieldName.dob) {
            // Only reached for non-empty values that already passed validation, so a dob here has
            // parsed once already and goes back to yyyy-MM-dd.
            SimpleDateFormat.getDateInstance().parse(value)?.let { dateFormat.format(it) }
        } else {
            value
        }
    }

    override fun prepareFields() {
        appConfig?.let {
            it.getFilterValues()?.let { values ->
                var filtered = values
                // Keep only the included keys, then drop the excluded ones
                if (!applicant.requiredIdDocs.includedKeys.isNullOrEmpty()) {
                    // With values {a, b, c}, included [a, b] and excluded [b], this step leaves
                    // {a, b} and the next leaves {a}.
                    filtered = filtered.filterKeys { key -> applicant.requiredIdDocs.includedKeys?.contains(key) == true }
                }
                if (!applicant.requiredIdDocs.excludedKeys.isNullOrEmpty()) {
                    filtered = filtered.filterKeys { key -> applicant.requiredIdDocs.excludedKeys?.contains(key) != true }
                }
                filteredValuesLiveData.postValue(filtered)
            }
        }
        appConfig?.let { it.getDefaultValues()?.let { defaultValuesLiveData.postValue(it) } }

        // With no doc set for this document type there is nothing to edit, so the step completes
        // at once and no fields are posted.
        val docSet = applicant.requiredIdDocs.docSets.firstOrNull { it.idDocSetType == documentType.type }
        if (docSet == null) {
            completeSubmission()
            return
        }

        // Standard fields come first, then custom ones; a missing stored value becomes an empty
        // string.
        val finalFields = mutableListOf<ApplicantData>()
        docSet.fields?.forEach { field ->
            finalFields.add(ApplicantData(field, getFieldValue(applicant, field) ?: ""))
        }
        docSet.customFields?.forEach { field ->
            finalFields.add(ApplicantData(field, getCustomFieldValue(applicant, field) ?: ""))
        }
        fieldsLiveData.postValue(finalFields)
        // Switches the screen from loading to content once the list is posted.
        loadingLiveData.postValue(false)
        contentLiveData.postValue(true)
    }

    val filteredValues: LiveData<Map<String, String>>
        get() = filteredValuesLiveData

    val errors: LiveData<List<ApplicantDataError>>
        get() = errorsLiveData

    val fields: LiveData<List<ApplicantData>>
        get() = fieldsLiveData

    val defaultValues: LiveData<Map<String, String>>
        get() = defaultValuesLiveData

    fun submitApplicantData(data: Sequence<ApplicantData>) {
        viewModelScope.launch {
            // Blocks repeated taps while the submission runs.
            progressLiveData.postValue(true)
            buttonEnabledLiveData.postValue(false)

            // Collects all errors at once so the form can flag every bad field, then returns
            // without uploading.
            val errors = data.mapNotNull { entry ->
                getFieldError(entry.field, entry.value)?.let { error ->
                    ApplicantDataError(entry.field, error)
                }
            }.toList()

            if (errors.isNotEmpty()) {
                errorsLiveData.postValue(errors)
                progressLiveData.postValue(false)
                buttonEnabledLiveData.postValue(true)
                return@launch
            }

            val fields = mutableListOf<ApplicantData>()
            val customFields = mutableListOf<ApplicantData>()
            data.forEach { entry ->
                if (entry.field is ApplicantDataField.Field) {
                    fields += entry
                } else {
                    customFields += entry
                }
            }

            // Only non-empty standard values are sent, keyed by field name, with dob converted to
            // the wire format.
            val fieldsValues = mutableMapOf<String, Any>()
            fields.forEach { entry ->
                if (entry.value.isNotEmpty()) {
                    fieldsValues[(entry.field as ApplicantDataField.Field).name.value] =
                        formatFieldValue(entry.field, entry.value).orEmpty()
                }
            }

            // Submittable fields are also copied here with their raw form value, so their keys
            // appear both at the top level and inside the address.
            var addressValues = mutableMapOf<String, String>()
            fields.forEach { entry ->
                if (entry.value.isNotEmpty()) {
                    val field = entry.field as ApplicantDataField.Field
                    if (field.isSubmittable) {
                        addressValues[field.name.value] = entry.value
                    }
                }
            }

            // Fetches the latest applicant so the clear and unset checks compare against fresh
            // stored values. A failure is posted and the button restored.
            val applicantResult = applicantUseCase(GetApplicantUseCase.Params())
            val updatedApplicant = (applicantResult as? Either.Right)?.b
            if (updatedApplicant == null) {
                errorLiveDataSource.postValue(Event((applicantResult as Either.Left).a))
                progressLiveData.postValue(false)
                buttonEnabledLiveData.postValue(true)
                return@launch
            }
            // Called before the filters below, which read applicant.
            applyApplicant(updatedApplicant)

            // takeIf turns an empty list into null, so the upload receives null rather than an
            // empty list.
            val removeFields = fields
                .filter { isFieldClearable(it.field, applicant, it.value) }
                .map { (it.field as ApplicantDataField.Field).name.value }
                .takeIf { it.isNotEmpty() }

            val unsettableFields = fields
                .filter { isFieldUnsettable(it.field, applicant, it.value) }
                .map { (it.field as ApplicantDataField.Field).name.value }
                .takeIf { it.isNotEmpty() }

            // Country joins the address only when some other address value exists. The country
            // entry is copied even when empty, because find ignores the value.
            if (addressValues.isNotEmpty()) {
                fields.find { (it.field as? ApplicantDataField.Field)?.name == FieldName.country }?.apply {
                    addressValues[FieldName.country.value] = value
                }

                // The server payload nests the address as a one-element list.
                fieldsValues["addresses"] = listOf(addressValues)
            }

            // Unlike standard fields, custom values are sent even when empty.
            val fieldsMetaValues = customFields.map {
                Metavalue(
                    key = (it.field as ApplicantDataField.CustomField).key,
                    value = it.value
                )
            }

            // The event lists the top-level keys, including "addresses" when present, plus the
            // custom keys.
            val eventFields = mutableListOf<String>().apply {
                addAll(fieldsValues.keys)
                addAll(fieldsMetaValues.map { it.key })
            }
            SNSMobileSDK.eventHandler?.onEvent(SNSEvent.SubmitApplicantData(eventFields))

            // Success completes the step; failure is posted as a one-shot error event.
            val uploadResult = uploadUseCase(UploadApplicantDataUseCase.Params(fieldsValues, unsettableFields, fieldsMetaValues, removeFields))
            when (uploadResult) {
                is Either.Right -> completeSubmission()
                is Either.Left -> errorLiveDataSource.postValue(Event(uploadResult.a))
            }
            progressLiveData.postValue(false)
            buttonEnabledLiveData.postValue(true)
        }
    }

    /**
     * error is a string resource id from getFieldError.
     */
    data class ApplicantDataError(val field: ApplicantDataField, val error: Int)

    /**
     * value holds the form text, so a dob here is in the device's date style, not the wire format.
     */
    data class ApplicantData(val field: ApplicantDataField, val value: String)
}
