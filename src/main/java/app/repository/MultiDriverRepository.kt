package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.MultiDriver
import carsharing.anytime.datasource.exception.DataError
import carsharing.anytime.datasource.request.MultiDriverRequest
import carsharing.anytime.datasource.response.ErrorResponse
import carsharing.anytime.ext.unwrapResponseAsync
import app.ResourceProvider
import com.google.gson.Gson
import retrofit2.Response
import xd.a_2
import xd.l_2
import xd.r_2

class MultiDriverRepository(
    private val api: CarSharingApi,
    private val gson: Gson,
    private val authHandler: ResourceProvider
) {

    /**
     * Only confirmSuccessful sets this, after a successful response. consumeSuccessFlag clears it,
     * so each success is reported once.
     */
    private var hasSucceeded = false

    fun confirmSuccessful(orderId: String): a_2 {
        return api.completeMultiDriverRequest(orderId).o { r: Response<Any> ->
            if (!r.isSuccessful()) {
                throw buildDataError(r)
            }
            this.hasSucceeded = true
        }.m()
    }

    fun cancelRequest(orderId: String): a_2 {
        return api.cancelMultiDriverRequest(orderId).b { r ->
            r.o { this.verifyResponse(it) }
        }.m()
    }

    fun confirmRequest(orderId: String): a_2 {
        return api.confirmMultiDriverRequest(orderId).b { r ->
            r.o { this.verifyResponse(it) }
        }.m()
    }

    fun resendRequest(orderId: String): a_2 {
        return api.resendMultiDriverRequest(orderId).b { r ->
            r.o { this.verifyResponse(it) }
        }.m()
    }

    /**
     * Returns the flag and resets it, so a second call without a new success returns false.
     */
    fun consumeSuccessFlag(): l_2<Boolean> {
        val result = hasSucceeded
        hasSucceeded = false
        return l_2.L(result)
    }

    fun requestMultiDriver(phoneNumber: String, fullName: String): r_2<MultiDriver> {
        val request = MultiDriverRequest(phoneNumber, fullName)
        return api.createMultiDriverRequest(request).unwrapResponseAsync(gson, authHandler).o { it.multidriverRequest }
    }

    private fun buildDataError(r: Response<Any>): DataError {
        val errorBody = r.errorBody()?.string()
        // Expects an ErrorResponse JSON body, and its error message becomes the DataError text.
        val errorResponse = gson.fromJson(errorBody, ErrorResponse::class.java)
        throw DataError(errorResponse.error.message)
    }

    /**
     * Throws DataError for any response outside 200 to 299. Successful bodies are ignored.
     */
    private fun verifyResponse(r: Response<Any>) {
        if (!r.isSuccessful()) {
            throw buildDataError(r)
        }
    }
}
