/*
 * Wraps each Retrofit call in a NetworkResponseCall that carries the error-body converter and
 * errorHandler, and reports the given type as the body type Retrofit converts.
 */
package network.adapter

import com.ixrevan.sns.core.common.r_2
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Converter
import java.lang.reflect.Type

internal class NetworkResponseAdapter<S : Any, E : Any>(
    private val type: Type,
    private val errorConverter: Converter<ResponseBody, E>,
    private val errorHandler: r_2
) :
    CallAdapter<S, Call<S>> {

    override fun responseType() = type

    override fun adapt(call: Call<S>): Call<S> {
        return NetworkResponseCall(call, errorConverter, errorHandler)
    }
}
