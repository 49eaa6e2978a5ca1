/*
 * Drives a verification-code screen by checking a submitted code and requesting a new one, each
 * through its use case on a coroutine bound to the view model's lifetime. Each Either result goes
 * to a success LiveData or an error LiveData, so the screen observes two streams per action.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.ixrevan.sns.core.data.source.applicant.remote.RequestCodeResponse
import com.ixrevan.sns.core.domain.model.Either
import com.ixrevan.sns.domain.CheckCodeUseCase
import com.ixrevan.sns.domain.RequestCodeUseCase
import kotlinx.coroutines.launch

internal class SNSCheckVerificationCodeViewModel(
    val checkCodeUseCase: CheckCodeUseCase,
    val requestCodeUseCase: RequestCodeUseCase
) : BaseViewModel() {

    /**
     * Nothing in this class assigns it, so reading it before any assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lastResponse: RequestCodeResponse

    val checkResult = MutableLiveData<RequestCodeResponse>()

    /** The check result the screen already acted on; kept here so it outlives the screen's recreation. */
    var handledStatus: RequestCodeResponse? = null
    val checkError = MutableLiveData<Exception>()

    val requestResult = MutableLiveData<RequestCodeResponse>()
    val requestError = MutableLiveData<Exception>()

    fun checkCode(verificationId: String, code: String) {
        viewModelScope.launch {
            // Left carries the failure and Right the response. Setting value directly works
            // because viewModelScope launches on the main dispatcher.
            when (val res = checkCodeUseCase.execute(CheckCodeUseCase.Params(verificationId = verificationId, code = code))) {
                is Either.Left -> checkError.value = res.a
                is Either.Right -> checkResult.value = res.b
            }
        }
    }

    fun sendVerification(identifierType: String, identifier: String) {
        viewModelScope.launch {
            when (val result = requestCodeUseCase.execute(RequestCodeUseCase.Params(identifierType, identifier))) {
                is Either.Right -> requestResult.value = result.b
                is Either.Left -> requestError.value = result.a
            }
        }
    }
}
