package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.EndRentEstimation
import carsharing.anytime.datasource.entities.InRentResponse
import carsharing.anytime.datasource.entities.PaymentDetails
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.request.UrlRequestBody
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.datasource.response.ExtendResponse
import retrofit2.Response
import ru.belnolor.core.data.Option
import ru.belnolor.kyc.domain.entity.LivenessMeta
import ru.belnolor.util.extensions.orZero
import xd.a_2
import xd.r_2

/**
 * Rent calls keyed by reservation id, each authorized with TokenHolder.token read at call time.
 */
class RentApi(private val api: CarSharingApi) {

    fun stopRent(reservationId: String): a_2 {
        return api.stopRent("Bearer ${TokenHolder.token}", reservationId).r(ge.a_2.b())
    }

    fun lockVehicle(reservationId: String): r_2<Response<Any>> {
        return api.lockVehicle("Bearer ${TokenHolder.token}", reservationId).u(ge.a_2.b())
    }

    fun fetchRentInfo(reservationId: String): r_2<Response<BaseResponse<InRentResponse>>> {
        return api.getRentInfo("Bearer ${TokenHolder.token}", reservationId).u(ge.a_2.b())
    }

    fun fetchEndRentEstimation(reservationId: String): r_2<Response<BaseResponse<EndRentEstimation>>> {
        return api.getEndRentEstimation("Bearer ${TokenHolder.token}", reservationId).u(ge.a_2.b())
    }

    fun fetchPaymentDetails(reservationId: String): r_2<Response<BaseResponse<PaymentDetails>>> {
        return api.getPaymentDetails("Bearer ${TokenHolder.token}", reservationId).u(ge.a_2.b())
    }

    /**
     * The extend response is returned without a BaseResponse wrapper, unlike the info calls.
     */
    fun extendRent(reservationId: String): r_2<Response<ExtendResponse>> {
        return api.extendRent("Bearer ${TokenHolder.token}", reservationId).u(ge.a_2.b())
    }

    fun fetchLivenessMeta(reservationId: String): r_2<Option<LivenessMeta>> {
        return api.getLivenessMeta("Bearer ${TokenHolder.token}", reservationId).u(ge.a_2.b())
            .o { response: InRentResponse -> this.toLivenessMeta(response) }
    }

    /**
     * The MIME type travels wrapped in UrlRequestBody beside the image data and file name.
     */
    fun uploadRentFile(imageData: String, fileName: String, mimeType: String): r_2<Response<Any>> {
        return api.uploadRentFile(
            "Bearer ${TokenHolder.token}",
            imageData,
            fileName,
            UrlRequestBody(mimeType)
        ).u(ge.a_2.b())
    }

    /**
     * Uses the same mapping as fetchLivenessMeta, but looks the session up by order id instead of
     * reservation id.
     */
    fun fetchLivenessMetaForOrder(orderId: String): r_2<Option<LivenessMeta>> {
        return api.getOrderLivenessMeta("Bearer ${TokenHolder.token}", orderId).u(ge.a_2.b())
            .o { response: InRentResponse -> this.toLivenessMeta(response) }
    }

    /**
     * Returns an empty Option when data or its liveness metadata is absent. Otherwise missing
     * strings become empty, the polling interval becomes zero and the test flag becomes false.
     */
    private fun toLivenessMeta(response: InRentResponse): Option<LivenessMeta> {
        val metadata = response.data?.livenessMetadata?.let { meta ->
            LivenessMeta(
                apiUrl = meta.apiUrl.orEmpty(),
                sessionId = meta.sessionId.orEmpty(),
                pollingInterval = meta.pollingInterval.orZero(),
                status = LivenessMeta.Status.valueOf(meta.status.orEmpty()),
                token = meta.token.orEmpty(),
                isTestEnvironment = meta.isTestEnvironment ?: false
            )
        }
        return Option(metadata)
    }
}
