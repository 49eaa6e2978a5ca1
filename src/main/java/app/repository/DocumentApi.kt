/*
 * Fetches an order's document and its signing data. Each method builds the Bearer header from
 * TokenHolder.token when it is called and subscribes the request on the IO scheduler.
 */
package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.Document
import carsharing.anytime.datasource.entities.SignDoc
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.response.BaseResponse
import retrofit2.Response
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class DocumentApi(private val api: CarSharingApi) {

	fun getDocument(orderId: String): Single<Response<BaseResponse<Document>>> =
		api.getDocument("Bearer " + TokenHolder.token, orderId).subscribeOn(Schedulers.io())

	fun signDocument(orderId: String): Single<Response<BaseResponse<SignDoc>>> =
		api.getSignDoc("Bearer " + TokenHolder.token, orderId).subscribeOn(Schedulers.io())
}
