/*
 * Holds the SMS-code sign-in logic behind CodeActivity. It calls AuthRemoteSource to check codes,
 * resend them and register the device, and it reports results only through LiveData fields that
 * the activity observes. Callbacks are moved to the main thread before they touch LiveData,
 * because setValue must run there. A successful authorization stores the access token in
 * TokenHolder, and registerDevice then reads it for its Bearer header.
 */
package carsharing.anytime.presentation.auth

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ru.belnolor.core.domain.ResourceManager as ResourceProvider

import app.repository.AuthRemoteSource

import carsharing.anytime.R
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.auth.AuthResponse
import carsharing.anytime.datasource.exception.DataError
import carsharing.anytime.datasource.exception.captcha.CaptchaRequiredException
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.utils.Event

import io.reactivex.disposables.Disposable

import retrofit2.Response

import io.reactivex.android.schedulers.AndroidSchedulers

class CodeViewModel constructor(
    private val repository: AuthRemoteSource,
    private val context: ResourceProvider
) : ViewModel() {

    val viewState = MutableLiveData<ViewState>()
    val connectionError = MutableLiveData<String>()
    val token = MutableLiveData<String>()
    /**
     * Account status from the authorize response body; CodeActivity compares it with
     * "ON_CONFIRMATION".
     */
    val status = MutableLiveData<String>()
    val invalidCode = MutableLiveData<String>()
    /**
     * Set only by handleVerifyError, when the resend request fails with CaptchaRequiredException.
     */
    val captchaRequired = MutableLiveData<Event<Unit>>()

    /**
     * Accepts exactly 4 characters. For example, "123" or "12345" makes verifyCode return without
     * a request or any feedback.
     */
    private fun isCodeComplete(code: String): Boolean {
        return code.length == 4
    }

    @SuppressLint("CheckResult")
    fun registerDevice(
        deviceId: String,
        platform: String,
        fcmToken: String,
        timezone: String,
        language: String,
        appVersion: String
    ) {
        // Uses whatever TokenHolder.token holds at call time, so it must follow a successful
        // handleAuthResponse. The result is subscribed to but not observed.
        repository.registerDevice(
            "Bearer "+TokenHolder.token,
            deviceId,
            platform,
            fcmToken,
            timezone,
            language,
            appVersion
        ).subscribe()
    }

    @SuppressLint("CheckResult")
    fun verifyCode(phone: String, code: String) {
        if (isCodeComplete(code)) {
            // doOnSubscribe shows the loading state before the request, and doFinally restores
            // NormalState after either success or error.
            repository.authorize(phone, code)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showLoading(it) }
                .doFinally { hideLoading() }
                .subscribe(
                    {
                        handleAuthResponse(it)
                    },
                    {
                        handleConnectionError(it)
                    }
                )
        }
    }

    @SuppressLint("CheckResult")
    fun requestCode(phone: String) {
        repository.requestSmsCode(phone)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    ignoreResponse(it)
                },
                {
                    handleVerifyError(it)
                }
            )
    }

    private fun showLoading(disposable: Disposable) {
        viewState.value = ViewState.LoadingState
    }

    private fun hideLoading() {
        viewState.value = ViewState.NormalState
    }


    private fun handleAuthResponse(response: Response<AuthResponse>) {
        if (response.isSuccessful) {
            val authResponse = response.body()
            // A missing body or token stores an empty string rather than null.
            TokenHolder.token = authResponse?.authToken?.accessToken.orEmpty()
            // Status is set before FinishState so that the activity's navigation reads the new
            // value.
            status.value = authResponse!!.data?.status
            token.value = TokenHolder.token
            viewState.value = ViewState.FinishState
        } else {
            // Any non-2xx status is reported as a wrong code, with no distinction for server-side
            // failures.
            invalidCode.value = "Неверный код"
        }
    }

    private fun handleConnectionError(it: Throwable) {
        // The throwable is discarded; the activity shows this fixed text as a toast.
        connectionError.value = "Ошибка соединения"
    }

    /**
     * A resend's response is not examined, so an HTTP error status from requestSmsCode produces no
     * message.
     */
    private fun ignoreResponse(response: Response<*>) {

    }

    /**
     * Maps resend failures: a captcha demand becomes an Event, a DataError shows its own message,
     * and anything else shows the generic connection_error string.
     */
    private fun handleVerifyError(it: Throwable) {
        when (it) {
            is CaptchaRequiredException -> {
                captchaRequired.value = Event(Unit)
            }
            is DataError -> {
                connectionError.value = it.message
            }
            else -> {
                connectionError.value = context.getString(R.string.connection_error)
            }
        }
    }

}
