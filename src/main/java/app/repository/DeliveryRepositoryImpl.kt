/*
 * Implements DeliveryRepository over CarSharingApi. It formats the requested day as yyyy-MM-dd and
 * unwraps the data field of each BaseResponse into a plain list.
 */
package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.DeliveryInfo
import carsharing.anytime.datasource.entities.DeliveryType
import carsharing.anytime.datasource.entities.TimingsResponse
import carsharing.anytime.datasource.response.BaseResponse
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import io.reactivex.Single

class DeliveryRepositoryImpl(private val api: CarSharingApi) :
	DeliveryRepository {

	private val dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd")

	private fun extractDeliveryInfos(response: BaseResponse<List<DeliveryInfo>>): List<DeliveryInfo> =
		response.data

	private fun extractTimings(response: BaseResponse<TimingsResponse>): List<DateTime> =
		response.data.timings

	override fun getDeliveryInfos(
		cityId: String,
		zoneId: String,
		latitude: Double,
		longitude: Double
	): Single<List<DeliveryInfo>> =
		api.getDeliveryInfo(cityId, zoneId, latitude, longitude).map(::extractDeliveryInfos)

	/**
	 * The third parameter is named cityId here but zoneId in the interface, so named arguments
	 * follow whichever type the caller holds. It is forwarded to getTimings unchanged, and the day
	 * is sent without its time.
	 */
	override fun getDeliveryTimes(
		date: DateTime,
		type: DeliveryType,
		cityId: String
	): Single<List<DateTime>> =
		api.getTimings(dateFormatter.print(date), type.name, cityId).map(::extractTimings)

}
