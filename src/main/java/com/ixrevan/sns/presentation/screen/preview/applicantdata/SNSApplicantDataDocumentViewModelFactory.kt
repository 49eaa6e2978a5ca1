/*
 * Builds SNSApplicantDataDocumentViewModel from a SavedStateHandle seeded with defaultArgs, which
 * are the fragment's arguments. Each of its use cases is created from the service locator.
 */
package com.ixrevan.sns.presentation.screen.preview.applicantdata

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.domain.GetApplicantUseCase
import com.ixrevan.sns.core.domain.GetConfigUseCase
import com.ixrevan.sns.domain.UploadApplicantDataUseCase

class SNSApplicantDataDocumentViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    defaultArgs: Bundle?,
) : AbstractSavedStateViewModelFactory(
    owner,
    defaultArgs,
) {

    /**
     * Whatever modelClass is requested, this view model is built and cast to T. Each call creates
     * new use case instances.
     */
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle,
    ): T =
        SNSApplicantDataDocumentViewModel(
            handle,
            GetConfigUseCase(serviceLocator),
            GetApplicantUseCase(serviceLocator),
            serviceLocator.commonDataSource(),
            UploadApplicantDataUseCase(serviceLocator),
        ) as T

}
