package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.Document
import carsharing.anytime.datasource.entities.SignDoc
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.response.BaseResponse
import retrofit2.Response
import xd.r_2

class DocumentApi(private val api: CarSharingApi) {

	/**
	 * Both calls send the current token as a Bearer value and take only the order id.
	 */
	fun getDocument(orderId: String): r_2<Response<BaseResponse<Document>>> =
		api.getDocument("Bearer " + TokenHolder.token, orderId).u(ge.a_2.b())

	/**
	 * Signing goes through getSignDoc.
	 */
	fun signDocument(orderId: String): r_2<Response<BaseResponse<SignDoc>>> =
		api.getSignDoc("Bearer " + TokenHolder.token, orderId).u(ge.a_2.b())
}
