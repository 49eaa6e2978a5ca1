/*
 * Runs a country-then-document selection screen. Countries load once and are exposed as LiveData.
 * Picking a country stores its code in the repository and loads that country's documents into a
 * state flow. Picking a document publishes the id doc type paired with the chosen name. Each
 * private MutableStateFlow is mirrored to a public LiveData, and use-case failures go to the
 * inherited error live data.
 */
package com.ixrevan.sns.camera.photo.presentation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import carsharing.anytime.utils.Event as ErrorEvent
import com.ixrevan.sns.presentation.screen.authVerification.SNSCheckStatusViewModel
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.listener.SNSCountryPicker.CountryItem
import com.ixrevan.sns.core.data.listener.SNSEvent
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import com.ixrevan.sns.core.domain.CountriesUseCase
import com.ixrevan.sns.core.domain.CountryResultData
import com.ixrevan.sns.core.domain.DocumentsUseCase
import document.DocumentName
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import logger.AppLogger

internal class SNSDocumentSelectorViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val countriesUseCase: CountriesUseCase,
    private val documentsUseCase: DocumentsUseCase,
    private val repository: CommonDataSource
) : SNSCheckStatusViewModel() {

    // Failures are reported through the error live data instead of failing the flow
    val countries = flow<CountryResultData> {
        try {
            emit(countriesUseCase(Unit))
        } catch (e: Exception) {
            AppLogger.error(e)
            errorLiveData.postValue(ErrorEvent(e))
        }
    }.asLiveData()

    /**
     * Guards against opening the picker twice; selectCountry and hideCountryPicker both reset it
     * to false.
     */
    private val countryPickerVisibleState = MutableStateFlow(false)
    val countryPickerVisible = countryPickerVisibleState.asLiveData()

    private val documentsState = MutableStateFlow<DocumentsUseCase.DocumentsState>(DocumentsUseCase.DocumentsState())
    val documents = documentsState.asLiveData()

    /**
     * Null until selectDocument succeeds, then holds the documents' id doc type paired with the
     * chosen document name.
     */
    private val selectedDocumentState = MutableStateFlow<Pair<String, DocumentName>?>(null)
    val selectedDocument = selectedDocumentState.asLiveData()

    /**
     * Returns null while countries have not loaded or when the current country code matches no
     * item.
     */
    fun findSelectedCountry(): CountryItem? {
        val code = countries.value?.currentCountryCode
        return countryItems.firstOrNull { it.code == code }
    }

    fun selectCountry(country: CountryItem) {
        repository.setCountry(country.code)

        viewModelScope.launch {
            try {
                AppLogger.debug("onCountrySelected: ${country.name}")
                AppLogger.debug("Documents: $documents")
                // Applicant and document type come from saved-state keys and are null if those
                // keys were never set.
                documentsState.value = documentsUseCase(
                    DocumentsUseCase.Params(
                        country.code,
                        savedStateHandle.get<Applicant>("extra_applicant"),
                        savedStateHandle.get<String>("extra_document_type")
                    )
                )
            } catch (e: Exception) {
                AppLogger.error(e)
                errorLiveData.postValue(ErrorEvent(e))
            }
        }
        // Runs right after the load is launched, so the picker closes before the documents arrive.
        countryPickerVisibleState.value = false
    }

    fun hideCountryPicker() {
        countryPickerVisibleState.value = false
    }

    fun selectDocument(type: String) {
        // Does nothing until a documents state carrying a documentType has been delivered.
        val idDocType = documents.value?.documentType ?: return
        SNSMobileSDK.eventHandler?.onEvent(SNSEvent.DocumentSelected(idDocType, type))
        selectedDocumentState.value = idDocType to DocumentName(type)
    }

    val countryItems: List<CountryItem> get() {
        // Yields an empty list until the countries flow has emitted; each map entry's key and
        // value become the item's two arguments.
        return countries.value?.countries?.map { CountryItem(it.key, it.value) }.orEmpty()
    }

    fun showCountryPicker() {
        when {
            countryPickerVisibleState.value -> {
                AppLogger.debug("onSelectCountryClick: dialog already shown")
            }
            else -> {
                countryPickerVisibleState.value = true
            }
        }
    }

}
