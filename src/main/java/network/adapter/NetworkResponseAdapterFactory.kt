/*
 * Retrofit call-adapter factory that handles only methods returning Call<...>. For each one it
 * builds a NetworkResponseAdapter that pairs the call's body type with a converter for
 * ApiErrorResponse error bodies, taken from the Retrofit instance's converter chain.
 */
package network.adapter

import com.ixrevan.sns.core.common.r_2
import com.ixrevan.sns.core.data.model.remote.response.ApiErrorResponse
import com.google.gson.reflect.TypeToken
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal class NetworkResponseAdapterFactory(private val errorHandler: r_2) :
    CallAdapter.Factory() {

    // Captures the error body type for the converter lookup
    class ApiErrorType : TypeToken<ApiErrorResponse>()

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        /**
         * Returning null lets Retrofit try the next registered factory for return types other than
         * Call.
         */
        if (getRawType(returnType) != Call::class.java) {
            return null
        }
        check(returnType is ParameterizedType) {
            "return type must be parameterized as Call<NetworkResponse<<Foo>> or Call<NetworkResponse<out Foo>>"
        }
        /**
         * For Call<Foo> or Call<out Foo>, this yields Foo.
         */
        val responseType = getParameterUpperBound(0, returnType)

        val errorBodyConverter = retrofit.nextResponseBodyConverter<ApiErrorResponse>(
            null,
            ApiErrorType().getType(),
            annotations
        )
        return NetworkResponseAdapter<Any, ApiErrorResponse>(responseType, errorBodyConverter, errorHandler)
    }
}
