/*
 * Builds SNSPhotoDocumentPickerViewModel from arguments stored in the SavedStateHandle, plus use
 * cases and Gson taken from the service locator. The applicant, document type, optional
 * only-id-doc value and side are all read by uppercase keys when the view model is created.
 */
package com.ixrevan.sns.camera.photo.presentation

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.google.gson.Gson
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.domain.GetApplicantUseCase as ApplicantUseCase
import com.ixrevan.sns.core.domain.GetConfigUseCase
import com.ixrevan.sns.core.domain.SendLogUseCase

internal class SNSPhotoDocumentPickerViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // A missing key or a value of another type makes this cast throw, so the applicant must be
        // in the arguments before the view model is requested.
        val applicant = handle.get<Any>("EXTRA_APPLICANT") as Applicant
        val type = DocumentType.fromString(handle.get<String>("EXTRA_DOCUMENT_TYPE"))
        // May be null; it is passed through unchanged to the view model.
        val onlyIdDoc = handle.get<String>("EXTRA_ONLY_ID_DOC")
        val side = IdentitySide.fromString(handle.get<String>("EXTRA_DOCUMENT_SIDE"))
        val gson: Gson = serviceLocator.gson
        // modelClass is not checked, so this factory should only be used for the photo document
        // picker view model.
        @Suppress("UNCHECKED_CAST")
        return SNSPhotoDocumentPickerViewModel(
            applicant,
            type,
            onlyIdDoc,
            side,
            ApplicantUseCase(serviceLocator),
            SendLogUseCase(serviceLocator),
            GetConfigUseCase(serviceLocator),
            gson
        ) as T
    }

}
