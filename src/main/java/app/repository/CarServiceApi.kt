/*
 * Wraps the backend's per-order service endpoints for washing, car replacement and unlimited
 * mileage, and returns raw Retrofit responses without unwrapping them. Each method builds its
 * Bearer header from TokenHolder.token at the moment it is invoked, so a token changed between
 * creating and subscribing to the Single is not used. Every Single subscribes on the IO scheduler,
 * and callers switch threads themselves to consume results. Dates go through the one shared
 * yyyy-MM-dd formatter, except in the unlimited-mileage check.
 */
package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.CarReplaceCalendarInfo
import carsharing.anytime.datasource.entities.CarReplaceTimings
import carsharing.anytime.datasource.entities.CarServiceOrderRequest
import carsharing.anytime.datasource.entities.CarServiceType
import carsharing.anytime.datasource.entities.PaymentDetails
import carsharing.anytime.datasource.entities.ServiceDescription
import carsharing.anytime.datasource.entities.ServicesData
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.UnlimitedMileageExists
import carsharing.anytime.datasource.response.BaseResponse
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import retrofit2.Response
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class CarServiceApi(
	private val api: CarSharingApi
) {

	private val dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd")

	/**
	 * Exposes the same formatter so callers can produce or parse date strings in exactly the form
	 * these requests send.
	 */
	fun getDateFormatter(): DateTimeFormatter = dateFormatter

	fun getServicesData(orderId: String): Single<Response<BaseResponse<ServicesData>>> =
		api.getOrderServices("Bearer " + TokenHolder.token, orderId).subscribeOn(Schedulers.io())

	fun getServiceDescription(orderId: String): Single<Response<BaseResponse<ServiceDescription>>> =
		api.getServiceDescription("Bearer " + TokenHolder.token, orderId).subscribeOn(Schedulers.io())

	/**
	 * The subtype of the sealed request picks the estimate endpoint. The when has no else branch,
	 * so a new subtype will not compile until it is routed here and in updateServiceOrder.
	 */
	fun createServiceOrder(
		orderId: String,
		request: CarServiceOrderRequest
	): Single<Response<BaseResponse<PaymentDetails>>> = when (request) {
		is CarServiceOrderRequest.WashingServiceOrderRequest -> api.estimateWashing(
			"Bearer " + TokenHolder.token,
			orderId,
			request
		).subscribeOn(Schedulers.io())
		is CarServiceOrderRequest.CarReplaceOrderRequest -> api.estimateCarReplace(
			"Bearer " + TokenHolder.token,
			orderId,
			request
		).subscribeOn(Schedulers.io())
		is CarServiceOrderRequest.UnlimitedMileageOrderRequest -> api.estimateUnlimitedMileage(
			"Bearer " + TokenHolder.token,
			orderId,
			request
		).subscribeOn(Schedulers.io())
	}

	/**
	 * Same dispatch as createServiceOrder, but to the order and create endpoints, whose response
	 * body stays untyped as Any.
	 */
	fun updateServiceOrder(
		orderId: String,
		request: CarServiceOrderRequest
	): Single<Response<Any>> = when (request) {
		is CarServiceOrderRequest.WashingServiceOrderRequest -> api.orderWashing(
			"Bearer " + TokenHolder.token,
			orderId,
			request
		).subscribeOn(Schedulers.io())
		is CarServiceOrderRequest.CarReplaceOrderRequest -> api.createCarReplace(
			"Bearer " + TokenHolder.token,
			orderId,
			request
		).subscribeOn(Schedulers.io())
		is CarServiceOrderRequest.UnlimitedMileageOrderRequest -> api.orderUnlimitedMileage(
			"Bearer " + TokenHolder.token,
			orderId,
			request
		).subscribeOn(Schedulers.io())
	}

	/**
	 * Each CarServiceType constant is routed to that service's cancel endpoint. Because the when
	 * is exhaustive, a new constant must get its own branch.
	 */
	fun startService(orderId: String, type: CarServiceType): Single<Response<Any>> = when (type) {
		CarServiceType.WASHING -> api.cancelWashing("Bearer " + TokenHolder.token, orderId).subscribeOn(Schedulers.io())
		CarServiceType.CAR_REPLACE -> api.cancelCarReplace(
			"Bearer " + TokenHolder.token,
			orderId
		).subscribeOn(Schedulers.io())
		CarServiceType.UNLIMITED_MILEAGE -> api.cancelUnlimitedMileage(
			"Bearer " + TokenHolder.token,
			orderId
		).subscribeOn(Schedulers.io())
	}

	/**
	 * Null dates are passed through as null instead of formatted. Here carId is passed before
	 * orderId, the reverse of getReplacementCalendar.
	 */
	fun getCarReplaceCalendar(
		orderId: String,
		carId: String,
		dateFrom: DateTime?,
		dateTo: DateTime?
	): Single<Response<BaseResponse<CarReplaceCalendarInfo>>> = api.getPackageCalendar(
		"Bearer " + TokenHolder.token,
		carId,
		orderId,
		dateFrom?.let { dateFormatter.print(it) },
		dateTo?.let { dateFormatter.print(it) }
	).subscribeOn(Schedulers.io())

	fun getReplacementCalendar(
		orderId: String,
		carId: String,
		dateFrom: DateTime?,
		dateTo: DateTime?
	): Single<Response<BaseResponse<CarReplaceCalendarInfo>>> = api.getCarReplaceCalendar(
		"Bearer " + TokenHolder.token,
		orderId,
		carId,
		dateFrom?.let { dateFormatter.print(it) },
		dateTo?.let { dateFormatter.print(it) }
	).subscribeOn(Schedulers.io())

	/**
	 * Only the day of localDate is sent, so its time of day is ignored.
	 */
	fun getReplacementTimings(
		orderId: String,
		localDate: DateTime
	): Single<Response<BaseResponse<CarReplaceTimings>>> = api.getCarReplaceTimings(
		"Bearer " + TokenHolder.token,
		orderId,
		dateFormatter.print(localDate)
	).subscribeOn(Schedulers.io())

	/**
	 * Unlike the other calendar calls, dates go out via DateTime.toString(). That is the full
	 * ISO-8601 timestamp with time and offset, not yyyy-MM-dd.
	 */
	fun getUnlimitedMileageExists(
		orderId: String,
		carId: String,
		dateFrom: DateTime?,
		dateTo: DateTime?
	): Single<Response<BaseResponse<UnlimitedMileageExists>>> = api.getCarReplaceUnlimitedMileage(
		"Bearer " + TokenHolder.token,
		orderId,
		carId,
		dateFrom?.toString(),
		dateTo?.toString()
	).subscribeOn(Schedulers.io())
}
