/*
 * Declares the delivery lookups: delivery options for a map point within a city and zone, and the
 * delivery times available on a given day.
 */
package app.repository

import carsharing.anytime.datasource.entities.DeliveryInfo
import carsharing.anytime.datasource.entities.DeliveryType
import org.joda.time.DateTime
import io.reactivex.Single

interface DeliveryRepository {
    fun getDeliveryInfos(
        cityId: String,
        zoneId: String,
        latitude: Double,
        longitude: Double
    ): Single<List<DeliveryInfo>>

    fun getDeliveryTimes(date: DateTime, type: DeliveryType, zoneId: String): Single<List<DateTime>>
}
