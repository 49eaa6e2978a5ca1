// Stand-in for the identity-verification SDK's status view model and its factory (their source is
// not in the tree): loads the applicant with its documents (GetApplicantDataAndUpdateStatusIfNeeded)
// and tells the status screen which step the applicant is at.
package com.ixrevan.sns.presentation.screen.verification

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import base.BaseViewModel
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.ApplicantStatus
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.ReviewStatusType
import com.ixrevan.sns.core.domain.model.Either
import com.ixrevan.sns.domain.GetApplicantDataAndUpdateStatusIfNeededUseCase
import events.Result
import kotlinx.coroutines.launch

class SNSVerificationViewModel internal constructor(
    private val getApplicantData: GetApplicantDataAndUpdateStatusIfNeededUseCase,
) : BaseViewModel() {

    /** Handed out once, so a screen coming back does not add the step's screen again. */
    class Once<T>(private var value: T?) {
        fun get(): T? = value.also { value = null }
    }

    /** The step, with the applicant and documents its screen is opened with. */
    class State(val status: ApplicantStatus, val applicantId: Applicant, val flowType: List<Document>)

    val loading = MutableLiveData<Boolean>()
    val applicantState = MutableLiveData<Once<State>?>()

    init {
        viewModelScope.launch {
            loading.value = true
            when (val data = getApplicantData(GetApplicantDataAndUpdateStatusIfNeededUseCase.Params(force = true))) {
                is Either.Right -> applicantState.value = Once(State(statusOf(data.b.first, data.b.second), data.b.first, data.b.second))
                is Either.Left -> result.value = Result.Error(data.a)
            }
            loading.value = false
        }
    }

    private fun statusOf(applicant: Applicant, documents: List<Document>) = when {
        documents.isEmpty() -> ApplicantStatus.Skip
        documents.any { !it.isSubmitted || it.isRejected } && applicant.reviewStatus != ReviewStatusType.Completed -> ApplicantStatus.None
        applicant.reviewStatus == ReviewStatusType.Init -> ApplicantStatus.Submitting
        applicant.reviewStatus == ReviewStatusType.Completed -> ApplicantStatus.Reviewed
        else -> ApplicantStatus.Reviewing
    }
}

class SNSVerificationViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    defaultArgs: Bundle?,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
        SNSVerificationViewModel(GetApplicantDataAndUpdateStatusIfNeededUseCase(serviceLocator)) as T
}
