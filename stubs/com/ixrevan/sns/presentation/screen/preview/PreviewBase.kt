// Stand-in for the identity-verification SDK's document preview base screen and view model (their
// source is not in the tree): the view model loads the config and the applicant, lets the screen
// prepare its fields, and tells the host when the document is done or a step failed.
package com.ixrevan.sns.presentation.screen.preview

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import base.BaseViewModelFragment
import carsharing.anytime.utils.Event
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import com.ixrevan.sns.core.domain.GetApplicantUseCase
import com.ixrevan.sns.core.domain.GetConfigUseCase
import com.ixrevan.sns.core.domain.model.Either
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import kotlinx.coroutines.launch

internal abstract class SNSBaseDocumentPreviewViewModel(
    savedStateHandle: SavedStateHandle,
    private val getConfigUseCase: GetConfigUseCase,
    val applicantUseCase: GetApplicantUseCase,
    val commonDataSource: CommonDataSource,
) : BaseViewModel() {

    val documentType: DocumentType = checkNotNull(savedStateHandle.get<Document>(ARGS_DOCUMENT)).type

    var appConfig: AppConfig? = null
    lateinit var applicant: Applicant

    val loadingLiveData = MutableLiveData<Boolean>()
    val contentLiveData = MutableLiveData<Boolean>()
    val progressLiveData = MutableLiveData<Boolean>()
    val buttonEnabledLiveData = MutableLiveData<Boolean>()
    val errorLiveDataSource = MutableLiveData<Event<Exception>>()
    val completed = MutableLiveData<Event<Unit>>()

    fun progress(): LiveData<Boolean> = progressLiveData

    fun fieldsEnabled(): LiveData<Boolean> = buttonEnabledLiveData

    /** Loads the config and the applicant, then the screen's fields. */
    fun loadDocumentSets() {
        viewModelScope.launch {
            loadingLiveData.value = true
            appConfig = (getConfigUseCase(GetConfigUseCase.Params()) as? Either.Right)?.b
            when (val result = applicantUseCase(GetApplicantUseCase.Params())) {
                is Either.Right -> {
                    applyApplicant(result.b)
                    prepareFields()
                }
                is Either.Left -> errorLiveDataSource.value = Event(result.a)
            }
        }
    }

    abstract fun prepareFields()

    fun applyApplicant(applicant: Applicant) {
        this.applicant = applicant
    }

    fun completeSubmission() {
        completed.postValue(Event(Unit))
    }

    companion object {
        const val ARGS_DOCUMENT = "ARGS_DOCUMENT"
    }
}

internal abstract class PreviewBaseFragment<VM : SNSBaseDocumentPreviewViewModel> : BaseViewModelFragment<VM>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.completed.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { (activity as? SNSAppActivity)?.finishVerification() }
        }
        viewModel.errorLiveDataSource.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { (activity as? SNSAppActivity)?.onFailed(it) }
        }
    }
}
