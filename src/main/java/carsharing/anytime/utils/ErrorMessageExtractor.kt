/*
 * Turns a failed Retrofit response into a user-facing message, taken from the JSON error body or
 * the given default.
 */
package carsharing.anytime.utils

import carsharing.anytime.datasource.response.Error
import carsharing.anytime.datasource.response.ErrorResponse
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Response

@Throws(IOException::class)
fun parseErrorMessage(retrofitResponse: Response<*>, gson: Gson, defaultMessage: String): String {
    val errorBody: ResponseBody? = retrofitResponse.errorBody()
    // Malformed JSON falls back to the default, while an IOException from reading the body
    // propagates to the caller.
    val baseResponse: ErrorResponse? = try {
        gson.fromJson(errorBody?.string(), ErrorResponse::class.java)
    } catch (e: JsonSyntaxException) {
        null
    }
    val error: Error? = baseResponse?.error

    return error?.message ?: defaultMessage
}
