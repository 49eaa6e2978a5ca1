/*
 * Builds a full phone number from an area code and a dashed local number, then sends it down one
 * of two request paths. While captcha parameters say one is required, the number goes with the
 * stored token to the multi-driver request. Otherwise it goes to the SMS code request. Both paths
 * report to the screen only through LiveData: viewState for loading, normal and finish,
 * errorMessage for text, and driverResult and captchaRequest as Event values. setCaptchaParams
 * must be called before login for the captcha path to be taken.
 */
package carsharing.anytime.presentation.auth

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.MultiDriver
import carsharing.anytime.datasource.exception.DataError
import carsharing.anytime.datasource.exception.captcha.CaptchaRequiredException
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.utils.Event
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import app.repository.AuthRemoteSource
import app.repository.MultiDriverRepository
import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import retrofit2.Response
import io.reactivex.schedulers.Schedulers

class LoginViewModel(
    private val phoneRepository: AuthRemoteSource,
    private val captchaRepository: MultiDriverRepository,
    private val resources: ResourceProvider,
) : ViewModel() {
    /**
     * Set on main thread only. Because doFinally runs after the success callback, a successful SMS
     * request shows FinishState and then NormalState.
     */
    val viewState = MutableLiveData<ViewState>()
    val errorMessage = MutableLiveData<String>()
    val driverResult = MutableLiveData<Event<MultiDriver>>()
    val captchaRequest = MutableLiveData<Event<Unit>>()

    /**
     * Updated only by the SMS path, so it keeps the last number sent there even after a captcha
     * request.
     */
    var phone = ""
        private set

    private var captchaRequired = false
    private var captchaToken: String? = null

    /**
     * Stays in force until called again; while required is true, a null token makes login send
     * nothing at all.
     */
    fun setCaptchaParams(required: Boolean, token: String?) {
        captchaRequired = required
        captchaToken = token
    }

    @SuppressLint("CheckResult")
    fun login(code: String, number: String) {
        // Example: code "912", number "123-45-67" gives phoneClean "1234567" and fullPhone
        // "79121234567".
        val phoneClean = number.replace("-", "")
        // "7" is the country calling code prefix
        val fullPhone = "7$code$phoneClean"

        if (captchaRequired) {
            sendWithCaptcha(fullPhone)
        } else {
            sendPhoneCode(fullPhone)
        }
    }

    private fun sendPhoneCode(fullPhone: String) {
        phone = fullPhone
        // No subscribeOn here, so the request runs on whatever scheduler the source itself uses.
        // Results are moved to the main thread because LiveData.value may only be set there.
        phoneRepository.requestSmsCode(fullPhone)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showPhoneLoading(it) }
            .doFinally { hidePhoneLoading() }
            .subscribe({ showFinished(it) }, { handleCaptchaError(it) })
    }

    private fun sendWithCaptcha(fullPhone: String) {
        // Without a token the method returns before subscribing, so no loading state, result or
        // error is emitted.
        val token = captchaToken ?: return
        captchaRepository.requestMultiDriver(fullPhone, token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showCaptchaLoading(it) }
            .doFinally { hideCaptchaLoading() }
            .subscribe({ publishDriver(it) }, { publishError(it) })
    }

    /**
     * A captcha demand raises captchaRequest instead of a message, a DataError shows its own text,
     * and anything else shows the connection error string.
     */
    private fun handleCaptchaError(e: Throwable) {
        if (e is CaptchaRequiredException) {
            captchaRequest.value = Event(Unit)
        } else if (e is DataError) {
            errorMessage.value = e.message
        } else {
            errorMessage.value = resources.getString(R.string.connection_error)
        }
    }

    private fun showPhoneLoading(d: Disposable) {
        viewState.value = ViewState.LoadingState
    }

    private fun hidePhoneLoading() {
        viewState.value = ViewState.NormalState
    }

    private fun showFinished(r: Response<*>) {
        viewState.value = ViewState.FinishState
    }

    private fun showCaptchaLoading(d: Disposable) {
        viewState.value = ViewState.LoadingState
    }

    private fun hideCaptchaLoading() {
        viewState.value = ViewState.NormalState
    }

    private fun publishDriver(driver: MultiDriver) {
        driverResult.value = Event(driver)
    }

    /**
     * Unlike the SMS path, there is no captcha case here, and the fallback text is the unknown
     * error string.
     */
    private fun publishError(e: Throwable) {
        errorMessage.value = if (e is DataError) e.message else resources.getString(R.string.unknown_error)
    }
}
