/*
 * Calls the registration endpoints and reduces each response to its ChatRecordResponse data
 * through one shared unwrap step. Missing data or an HTTP error body becomes an error of the
 * returned Single.
 */
package app.repository

import carsharing.anytime.datasource.RegistrationApi
import carsharing.anytime.datasource.exception.DataError
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.datasource.response.ErrorResponse
import com.google.gson.Gson
import dto.ChatRecordResponse
import dto.EmailDto
import dto.PassportDto
import retrofit2.Response
import io.reactivex.Single

class ServiceClient(private val api: RegistrationApi) {

    private fun mapResponse(
        r: Single<Response<BaseResponse<ChatRecordResponse>>>
    ): Single<ChatRecordResponse> =
        r.map(::unwrapResponse)

    // Возвращает данные ответа или бросает ошибку сервера
    private fun unwrapResponse(
        r: Response<BaseResponse<ChatRecordResponse>>
    ): ChatRecordResponse =
        if (r.isSuccessful) {
            // A successful response with no body or no data field fails with a generic Throwable
            // rather than a DataError.
            r.body()?.data ?: throw Throwable("Unknown error")
        } else {
            // A new Gson instance is created on each failed call. The server's error message
            // becomes the DataError message, delivered through onError because it is thrown inside
            // map.
            val error = Gson().fromJson(
                r.errorBody()?.string(), ErrorResponse::class.java
            ).error
            throw DataError(error.message)
        }

    fun getById(id: String): Single<ChatRecordResponse> =
        mapResponse(api.confirmRegistrationType(id))

    fun getAll(): Single<ChatRecordResponse> =
        mapResponse(api.confirmBankCard())

    fun getByQuery(query: String): Single<ChatRecordResponse> =
        mapResponse(api.confirmEmail(EmailDto(email = query)))

    fun getByPair(id: String, value: String): Single<ChatRecordResponse> =
        mapResponse(api.confirmPassport(id, PassportDto(value)))

    fun getDefault(): Single<ChatRecordResponse> =
        mapResponse(api.getRegistrationState())
}
