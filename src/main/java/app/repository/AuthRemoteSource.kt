/*
 * Wraps the authentication calls of CarSharingApi in Rx streams: an update check, captcha request
 * and submission, SMS code request, code verification and device registration. Failed HTTP
 * responses have their error body parsed with Gson and are rethrown as typed exceptions. Each call
 * uses its own checker, which decides which server codes get a dedicated exception. authorize
 * returns the raw Response, so its caller must check success itself. registerDevice reads the
 * Mindbox installation id, sends it with the device data, then registers the app with Mindbox and
 * delivers completion on the main thread.
 */
package app.repository

import android.os.Build
import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.auth.AuthResponse
import carsharing.anytime.datasource.entities.auth.Captcha
import carsharing.anytime.datasource.entities.auth.ShouldUpdateApp
import carsharing.anytime.datasource.exception.DataError
import carsharing.anytime.datasource.exception.captcha.CaptchaEnterAttemptsExceededException
import carsharing.anytime.datasource.exception.captcha.CaptchaExpiredException
import carsharing.anytime.datasource.exception.captcha.CaptchaInvalidException
import carsharing.anytime.datasource.exception.captcha.CaptchaNotFoundException
import carsharing.anytime.datasource.exception.captcha.CaptchaRequiredException
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.datasource.response.CaptchaErrorResponse
import carsharing.anytime.datasource.response.ErrorResponse
import carsharing.anytime.utils.ActivityHelper
import com.google.gson.Gson
import retrofit2.Response
import ru.belnolor.core.data.Option
import ru.belnolor.deli_mindbox_api.domain.interactor.MindboxInteractor
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * gson parses error bodies; appInfo supplies the version name sent with the update check and the
 * SMS request.
 */
class AuthRemoteSource(
    val api: CarSharingApi,
    private val mindbox: MindboxInteractor,
    private val gson: Gson,
    private val appInfo: ActivityHelper,
) {

    /**
     * Sends the version name, the fixed OS string "Android" and platform. No scheduler is set
     * here, so the call runs where the caller subscribes.
     */
    fun checkForAppUpdate(platform: String): Single<Option<ShouldUpdateApp>> =
        api
            .checkApiUpdates(appInfo.getVersionName(), "Android", platform)
            .map { toUpdateAppOption(response = it) }

    /**
     * Only code 3002 gets its own exception here; any other failure, including 3003, becomes
     * DataError.
     */
    fun requestCaptcha(phone: String): Single<Response<BaseResponse<Captcha>>> =
        api
            .getCaptcha(phone)
            .map { checkCaptchaResponse(response = it) }
            .subscribeOn(Schedulers.io())

    /**
     * Observable.just reads mindbox.installationId when this method is called, not at
     * subscription. The device request is sent either way, but its response reaches Mindbox
     * registration only when that id is present; otherwise the stream completes without
     * registering with Mindbox.
     */
    fun registerDevice(
        id: String,
        token: String,
        token1: String,
        software: String,
        version: String,
        language: String,
        osVersion: String,
    ): io.reactivex.Completable =
        Observable
            .just(Option(value = mindbox.installationId))
            .flatMap { sendRegisterRequest(id, token, token1, software, version, language, osVersion, option = it) }
            .flatMapCompletable { registerMindboxApp(response = it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * A failed response becomes CaptchaRequiredException when the server demands a captcha first
     * (code 3003: no captcha solved for this phone), otherwise DataError with the error body's
     * message.
     */
    fun requestSmsCode(phone: String): Single<Response<Any>> =
        api
            .sendVerificationCodeByApp(phone, appInfo.getVersionName())
            .map { checkResponse(response = it) }
            .subscribeOn(Schedulers.io())

    /**
     * Method for confirm captcha code.
     */
    fun submitCaptcha(phone: String, captcha: String): io.reactivex.Completable =
        api
            .sendVerificationCodeWithCaptcha(phone, captcha)
            .map { checkCaptchaErrors(response = it) }
            .subscribeOn(Schedulers.io())
            .ignoreElement()

    /**
     * No error mapping: a failed verification arrives as an unsuccessful Response, not as an error
     * signal.
     */
    fun authorize(phone: String, code: String): Single<Response<AuthResponse>> =
        api
            .verifyCode(phone, code)
            .subscribeOn(Schedulers.io())

    /**
     * Successful responses pass through unchanged. Otherwise the error body is parsed as
     * ErrorResponse: code 3003 is thrown as CaptchaRequiredException, any other as DataError.
     */
    private fun <T> checkResponse(response: Response<T>): Response<T> =
        if (!response.isSuccessful) {
            val errorResponse = gson.fromJson(response.errorBody()?.string(), ErrorResponse::class.java)
            // For example, code 3003 yields the message-less CaptchaRequiredException, while 3001
            // yields a DataError carrying the server's message.
            throw if (errorResponse.error.code == 3003) CaptchaRequiredException else DataError(errorResponse.error.message)
        } else response

    /**
     * Used by submitCaptcha: maps codes 3001 to 3004 to their own captcha exceptions and anything
     * else to DataError.
     */
    private fun <T> checkCaptchaErrors(response: Response<T>): Response<T> {
        if (!response.isSuccessful) {
            val errorResponse = gson.fromJson(response.errorBody()?.string(), CaptchaErrorResponse::class.java)
            throw when (errorResponse.error.code) {
                // When the error has no meta block, remainingSeconds falls back to 0.
                3002 -> CaptchaEnterAttemptsExceededException(remainingSeconds = errorResponse.error.meta?.remainingSeconds ?: 0)
                3003 -> CaptchaNotFoundException(message = errorResponse.error.message)
                3004 -> CaptchaExpiredException(message = errorResponse.error.message)
                3001 -> CaptchaInvalidException
                else -> DataError(message = errorResponse.error.message)
            }
        } else {
            return response
        }
    }

    private fun <T> checkCaptchaResponse(response: Response<T>): Response<T> =
        if (!response.isSuccessful) {
            val errorResponse = gson.fromJson(response.errorBody()?.string(), CaptchaErrorResponse::class.java)
            throw when (errorResponse.error.code) {
                3002 -> CaptchaEnterAttemptsExceededException(remainingSeconds = errorResponse.error.meta?.remainingSeconds ?: 0)
                else -> DataError(message = errorResponse.error.message)
            }
        } else {
            response
        }

    /**
     * The response is not inspected; it only triggers registration with Mindbox.
     */
    private fun registerMindboxApp(response: Response<Any>): CompletableSource = mindbox.registerApp("")

    /**
     * The device name is built from the manufacturer and model joined by one space, and
     * option.value goes out as the last argument even when absent.
     */
    private fun sendRegisterRequest(
        id: String,
        token: String,
        token1: String,
        software: String,
        version: String,
        language: String,
        osVersion: String,
        option: Option<String>,
    ): ObservableSource<Response<Any>> =
        api
            .registerDevice(id, token, token1, software, version, language, osVersion, "${Build.MANUFACTURER} ${Build.MODEL}", option.value)
            .filter { isOptionPresent(option, it) }

    /**
     * The response argument is unused, so every response gets the same verdict, decided by the
     * installation id alone.
     */
    private fun isOptionPresent(option: Option<String>, it: Response<Any>): Boolean = option.isNotNull()

    private fun toUpdateAppOption(response: Response<BaseResponse<ShouldUpdateApp>>): Option<ShouldUpdateApp> =
        if (response.isSuccessful) {
            // A successful response with no body or no data yields an Option holding null rather
            // than an error.
            Option(response.body()?.data)
        } else {
            val errorResponse = gson.fromJson(response.errorBody()?.string(), ErrorResponse::class.java)
            throw DataError(errorResponse.error.message)
        }
}
