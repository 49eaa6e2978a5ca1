/*
 * Declares the asynchronous lookups that the car map booking screen relies on. Each one returns an
 * RxJava Single that emits one result or one error, and the caller chooses the threads, as
 * CarsMapViewModel does.
 */
package carsharing.anytime.presentation.booking.map

import carsharing.anytime.datasource.entities.Car
import carsharing.anytime.datasource.entities.DeliveryInfo
import carsharing.anytime.datasource.entities.DeliveryType
import carsharing.anytime.datasource.entities.Manufacturer
import org.joda.time.DateTime
import io.reactivex.Single

interface CarsMapRepository {

    fun loadDeliveryInfos(
        departureCityId: String,
        arrivalCityId: String,
        longitude: Double,
        latitude: Double): Single<List<DeliveryInfo>>

    fun loadAvailableTimes(dateTime: DateTime, deliveryType: DeliveryType, carId: String): Single<List<DateTime>>

    fun loadCars(carModel: String, startTime: DateTime, endTime: DateTime): Single<List<Car>>

    /**
     * Takes latitude before longitude, which is the reverse of the order in loadDeliveryInfos.
     */
    fun loadAddress(latitude: Double, longtitude: Double): Single<String>

    fun loadManufacturers(): Single<List<Manufacturer>>
}
