/*
 * Sends multi-driver request and agreement actions to CarSharingApi and turns failed HTTP
 * responses into a DataError. That error carries the server's message or a localized fallback.
 * Accept and discard calls become Completables that fail on a non-successful response.
 * confirmSuccessful sets a flag on success, and consumeSuccessFlag reads it once and clears it, so
 * each success is reported at most once.
 */
package app.repository

import carsharing.anytime.R
import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.MultiDriver
import carsharing.anytime.datasource.exception.DataError
import carsharing.anytime.datasource.request.MultiDriverRequest
import carsharing.anytime.datasource.response.ErrorResponse
import carsharing.anytime.ext.unwrapResponseAsync
import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import com.google.gson.Gson
import com.google.gson.JsonParseException
import retrofit2.Response
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class MultiDriverRepository(
    private val api: CarSharingApi,
    private val gson: Gson,
    private val authHandler: ResourceProvider
) {

    private var hasSucceeded = false

    fun confirmSuccessful(orderId: String): Completable {
        return api.acceptMultidriverAgreement(orderId).map { r: Response<Any> ->
            if (!r.isSuccessful()) {
                throw buildDataError(r)
            }
            this.hasSucceeded = true
        }.ignoreElement()
    }

    fun processRequest(orderId: String): Completable {
        return api.acceptMultidriverRequest(orderId).compose { r ->
            r.map { this.verifyResponse(it) }
        }.ignoreElement()
    }

    fun confirmRequest(orderId: String): Completable {
        return api.discardMultidriverAgreement(orderId).compose { r ->
            r.map { this.verifyResponse(it) }
        }.ignoreElement()
    }

    fun resendRequest(orderId: String): Completable {
        return api.discardMultidriverRequest(orderId).compose { r ->
            r.map { this.verifyResponse(it) }
        }.ignoreElement()
    }

    fun consumeSuccessFlag(): Observable<Boolean> {
        // The value is captured when this method is called, not when the Observable is subscribed,
        // because Observable.just takes its value eagerly.
        val result = hasSucceeded
        hasSucceeded = false
        return Observable.just(result)
    }

    fun requestMultiDriver(phoneNumber: String, fullName: String): Single<MultiDriver> {
        val request = MultiDriverRequest(phoneNumber, fullName)
        // The response is unwrapped with the shared Gson and resource provider, and only its
        // multidriverRequest field is emitted.
        return api.createMultidriverRequest(request).unwrapResponseAsync(gson, authHandler).map { it.multidriverRequest }
    }

    private fun buildDataError(r: Response<Any>): DataError {
        // The error body stream can be consumed only once, so it is read here and then parsed as
        // ErrorResponse, with malformed JSON caught and treated as no message.
        val errorBody = r.errorBody()?.string()
        val errorResponse = try {
            gson.fromJson(errorBody, ErrorResponse::class.java)
        } catch (e: JsonParseException) {
            null
        }
        // Throws the DataError from here, with the parsed server message or the unknown_error
        // string when none was found.
        throw DataError(errorResponse?.error?.message ?: authHandler.getString(R.string.unknown_error))
    }

    private fun verifyResponse(r: Response<Any>) {
        if (!r.isSuccessful()) {
            throw buildDataError(r)
        }
    }
}
