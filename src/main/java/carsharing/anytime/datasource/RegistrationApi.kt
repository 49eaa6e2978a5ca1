/*
 * Retrofit endpoints for the registration steps. Each returns a ChatRecordResponse in BaseResponse
 * inside a Retrofit Response, so callers can check the HTTP status before reading the body.
 */
package carsharing.anytime.datasource

import dto.ChatRecordResponse
import dto.EmailDto
import dto.PassportDto
import carsharing.anytime.datasource.response.BaseResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import io.reactivex.Single

interface RegistrationApi {

    @POST("users/registration/email/confirm")
    fun confirmEmail(@Body email: EmailDto): Single<Response<BaseResponse<ChatRecordResponse>>>

    /**
     * Uses the same URL template as confirmRegistrationType but also carries a PassportDto body.
     */
    @POST("users/registration/{type}/confirm")
    fun confirmPassport(
        @Path("type") type: String,
        @Body passport: PassportDto
    ): Single<Response<BaseResponse<ChatRecordResponse>>>

    /**
     * Posts with no body; the path alone names the step.
     */
    @POST("users/registration/card/confirm")
    fun confirmBankCard(): Single<Response<BaseResponse<ChatRecordResponse>>>

    @GET("users/registration/state")
    fun getRegistrationState(): Single<Response<BaseResponse<ChatRecordResponse>>>

    @POST("users/registration/{type}/confirm")
    fun confirmRegistrationType(@Path("type") type: String): Single<Response<BaseResponse<ChatRecordResponse>>>
}
