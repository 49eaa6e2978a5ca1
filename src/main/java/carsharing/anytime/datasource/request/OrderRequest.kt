/*
 * Holds an order's car, delivery place and type, rental window, payment step and options; the
 * nullable fields default to null, so callers may leave them out.
 */
package carsharing.anytime.datasource.request

import carsharing.anytime.datasource.entities.DeliveryType
import java.io.Serializable
import org.joda.time.DateTime

data class OrderRequest(
    var manufacturerId: String,
    var packageTemplateId: String? = null,
    var dropOffLocation: DropOffLocation,
    val deliveryType: DeliveryType,
    val carId: String? = null,
    var schedule: Schedule,
    var paymentStepDaysInterval: Int? = null,
    var promoCode: String? = null,
    var isFullTankEnabled: Boolean? = null,
    var isCascoEnabled: Boolean? = null
) {
    data class Schedule(
        var start: DateTime,
        var end: DateTime
    )

    /**
     * Unlike Schedule and the outer request, this location and its nested coordinate implement
     * Serializable.
     */
    data class DropOffLocation(
        var coordinate: Coordinate
    ):Serializable {
        data class Coordinate(
            var latitude: Double,
            var longitude: Double
        ):Serializable
    }
}
