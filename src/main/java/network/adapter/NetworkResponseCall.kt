/*
 * Decorates a Retrofit call so that callers see only successful responses through onResponse. HTTP
 * errors and transport failures arrive through onFailure as SNSException values. enqueue hands the
 * delegate a NetworkResponseCallback, which converts each result and reports it against this
 * wrapper rather than the delegate. The remaining Call methods forward to the delegate. Error
 * bodies are parsed with the shared errorConverter, and their text is chosen with help from
 * errorHandler.
 */
package network.adapter

import com.ixrevan.sns.core.common.r_2
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.core.data.model.remote.response.ApiErrorResponse
import okhttp3.Request
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import java.io.IOException

internal class NetworkResponseCall<S : Any, E : Any>(
    private val delegate: Call<S>,
    private val errorConverter: Converter<ResponseBody, E>,
    private val errorHandler: r_2
) : Call<S> {

    override fun enqueue(cb: Callback<S>) = delegate.enqueue(
        NetworkResponseCallback(
            cb,
            this
        )
    )

    override fun cancel() = delegate.cancel()

    override fun timeout() = delegate.timeout()

    override fun isExecuted() = delegate.isExecuted

    override fun isCanceled() = delegate.isCanceled

    /**
     * A Retrofit call runs only once, so a clone wraps a fresh delegate clone and shares the
     * converter and handler.
     */
    override fun clone() = NetworkResponseCall(
        delegate.clone(),
        errorConverter,
        errorHandler
    )

    /**
     * Only asynchronous use through enqueue is supported.
     */
    override fun execute(): Response<S> =
        throw UnsupportedOperationException("ApiResponseCall doesn't support execute")

    override fun request(): Request = delegate.request()

    internal class NetworkResponseCallback<S : Any, E : Any>(
        private val callback: Callback<S>,
        private val networkCall: NetworkResponseCall<S, E>
    ) : Callback<S> {

        override fun onResponse(call: Call<S>, response: Response<S>) {
            val body = response.body()
            val errorBody = response.errorBody()
            // isSuccessful covers HTTP 2xx; the body is rewrapped with the raw response and passed
            // on even when it is null.
            if (response.isSuccessful) {
                callback.onResponse(
                    networkCall,
                    Response.success(body, response.raw())
                )
            } else {
                val apiError: E? =
                    if (errorBody != null && errorBody.contentLength() != 0L) {
                        try {
                            networkCall.errorConverter.convert(errorBody)
                        } catch (ex: Exception) {
                            null
                        }
                    } else {
                        null
                    }
                val error =
                    if (apiError is ApiErrorResponse) {
                        val errorName = apiError.errorName
                        // Prefer a message for the error name, then for the error code
                        val description = if (errorName != null) {
                            networkCall.errorHandler.a(errorName)?.toString()
                        } else {
                            null
                        }
                            ?: run {
                                networkCall.errorHandler.a(apiError.errorCode.toString())
                                    ?.toString()
                                    ?: apiError.description
                            }
                        SNSException.Api(
                            description,
                            apiError.code,
                            apiError.correlationId,
                            apiError.errorCode,
                            apiError.errorName
                        )
                    } else {
                        SNSException.Unknown()
                    }
                callback.onFailure(
                    networkCall,
                    error
                )
            }
        }

        override fun onFailure(call: Call<S>, throwable: Throwable) =
            callback.onFailure(
                networkCall,
                when (throwable) {
                    is IOException -> SNSException.Network(throwable)
                    else -> SNSException.Unknown(throwable)
                }
            )
    }
}
