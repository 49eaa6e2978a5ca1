package carsharing.anytime.presentation.booking.map

import carsharing.anytime.datasource.entities.Car
import carsharing.anytime.datasource.entities.DeliveryInfo
import carsharing.anytime.datasource.entities.DeliveryType
import carsharing.anytime.datasource.entities.Manufacturer
import org.joda.time.DateTime
import io.reactivex.Single as RxSingle

interface CarsMapRepository {

    /**
     * Takes longitude before latitude, the reverse of loadAddress, so callers must keep this
     * order.
     */
    fun loadDeliveryInfos(
        departureCityId: String,
        arrivalCityId: String,
        longitude: Double,
        latitude: Double): RxSingle<List<DeliveryInfo>>

    fun loadAvailableTimes(dateTime: DateTime, deliveryType: DeliveryType, carId: String): RxSingle<List<DateTime>>

    fun loadCars(carModel: String, startTime: DateTime, endTime: DateTime): RxSingle<List<Car>>

    /**
     * Takes latitude first, unlike loadDeliveryInfos.
     */
    fun loadAddress(latitude: Double, longtitude: Double): RxSingle<String>

    fun loadManufacturers(): RxSingle<List<Manufacturer>>
}
