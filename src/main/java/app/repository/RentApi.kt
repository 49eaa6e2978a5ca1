/*
 * Wraps rent lifecycle calls on CarSharingApi, covering stopping, locking, end-rent and cancel
 * estimates, extension, selfie upload and liveness checks. Every call carries a bearer header
 * built from TokenHolder.token at call time and is subscribed on the IO scheduler. Most methods
 * return the raw Retrofit Response for the caller to check. The two liveness methods instead map
 * an InRentResponse through toLivenessMeta into an Option.
 */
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
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class RentApi(private val api: CarSharingApi) {

    /**
     * Calls acceptCar and completes with no value, so a failed request can only surface as the
     * Completable's error.
     */
    fun stopRent(reservationId: String): Completable {
        return api.acceptCar("Bearer ${TokenHolder.token}", reservationId).subscribeOn(Schedulers.io())
    }

    fun lockVehicle(reservationId: String): Single<Response<Any>> {
        return api.cancelByClientWhenDelivered("Bearer ${TokenHolder.token}", reservationId).subscribeOn(Schedulers.io())
    }

    fun fetchRentInfo(reservationId: String): Single<Response<BaseResponse<InRentResponse>>> {
        return api.endRent("Bearer ${TokenHolder.token}", reservationId).subscribeOn(Schedulers.io())
    }

    fun fetchEndRentEstimation(reservationId: String): Single<Response<BaseResponse<EndRentEstimation>>> {
        return api.estimateEndRent("Bearer ${TokenHolder.token}", reservationId).subscribeOn(Schedulers.io())
    }

    /**
     * Sends the reservation id to cancelEstimation and returns the PaymentDetails response.
     */
    fun fetchPaymentDetails(reservationId: String): Single<Response<BaseResponse<PaymentDetails>>> {
        return api.cancelEstimation("Bearer ${TokenHolder.token}", reservationId).subscribeOn(Schedulers.io())
    }

    fun extendRent(reservationId: String): Single<Response<ExtendResponse>> {
        return api.getExtendInfo("Bearer ${TokenHolder.token}", reservationId).subscribeOn(Schedulers.io())
    }

    fun fetchLivenessMeta(reservationId: String): Single<Option<LivenessMeta>> {
        // startRent yields an InRentResponse directly rather than a Response wrapper, so its data
        // is mapped without an isSuccessful check.
        return api.startRent("Bearer ${TokenHolder.token}", reservationId).subscribeOn(Schedulers.io())
            .map { response: InRentResponse -> this.toLivenessMeta(response) }
    }

    /**
     * Sends the image data, the file name and a UrlRequestBody built from mimeType to
     * uploadSelfie.
     */
    fun uploadRentFile(imageData: String, fileName: String, mimeType: String): Single<Response<Any>> {
        return api.uploadSelfie(
            "Bearer ${TokenHolder.token}",
            imageData,
            fileName,
            UrlRequestBody(mimeType)
        ).subscribeOn(Schedulers.io())
    }

    /**
     * Uses the same mapping as fetchLivenessMeta, but goes through checkLiveness keyed by an order
     * id.
     */
    fun fetchLivenessMetaForOrder(orderId: String): Single<Option<LivenessMeta>> {
        return api.checkLiveness("Bearer ${TokenHolder.token}", orderId).subscribeOn(Schedulers.io())
            .map { response: InRentResponse -> this.toLivenessMeta(response) }
    }

    /**
     * Returns an empty Option when data or its liveness metadata is absent. Otherwise missing
     * strings become empty, a missing status null, the polling interval zero and the test flag
     * false.
     */
    private fun toLivenessMeta(response: InRentResponse): Option<LivenessMeta> {
        // The status text is looked up with valueOf, so it must match a Status name exactly.
        val metadata = response.data?.livenessMetadata?.let { meta ->
            LivenessMeta(
                baseUrl = meta.apiUrl.orEmpty(),
                sessionId = meta.sessionId.orEmpty(),
                pollingInterval = meta.pollingInterval.orZero(),
                status = meta.status?.let { LivenessMeta.Status.valueOf(it) },
                token = meta.token.orEmpty(),
                onTestEnv = meta.isTestEnvironment ?: false
            )
        }
        return Option(metadata)
    }
}
