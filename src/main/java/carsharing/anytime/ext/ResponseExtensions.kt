package carsharing.anytime.ext

import carsharing.anytime.R
import carsharing.anytime.datasource.exception.DataError
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.utils.parseErrorMessage
import com.google.gson.Gson
import io.reactivex.Single
import retrofit2.Response
import ru.belnolor.core.domain.ResourceManager as ResourceProvider

/**
 * Emits the data of a successful response. A failed one, or one without data, fails with
 * DataError carrying the server's error message, else the unknown error text.
 */
fun <T> Single<Response<BaseResponse<T>>>.unwrapResponseAsync(
    gson: Gson,
    resources: ResourceProvider
): Single<T> = map { response ->
    val data = response.body()?.data
    if (response.isSuccessful && data != null) {
        data
    } else {
        throw DataError(parseErrorMessage(response, gson, resources.getString(R.string.unknown_error)))
    }
}
