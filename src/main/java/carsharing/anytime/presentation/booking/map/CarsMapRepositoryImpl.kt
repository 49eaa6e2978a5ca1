/*
 * Implements CarsMapRepository by forwarding every call unchanged to one of three injected
 * sources. Car and manufacturer lookups go to CarsApi, delivery options and time slots go to
 * DeliveryRepository, and coordinate-to-address lookups go to AddressResolver. It adds no caching,
 * threading or error mapping, so each returned Single reaches the caller with the source's own
 * errors and schedulers.
 */
package carsharing.anytime.presentation.booking.map

import carsharing.anytime.datasource.entities.Car
import carsharing.anytime.datasource.entities.DeliveryInfo
import carsharing.anytime.datasource.entities.DeliveryType
import carsharing.anytime.datasource.entities.Manufacturer
import app.repository.AddressResolver
import app.repository.CarsApi
import app.repository.DeliveryRepository
import org.joda.time.DateTime
import io.reactivex.Single

class CarsMapRepositoryImpl(private val carsApi: CarsApi,
                            private val geocoder: AddressResolver,
                            private val deliveryApi: DeliveryRepository) : CarsMapRepository {

    override fun loadDeliveryInfos(
        departureCityId: String,
        arrivalCityId: String,
        longitude: Double,
        latitude: Double): Single<List<DeliveryInfo>> {
        // Coordinates are passed on in longitude, then latitude order, matching the interface
        // parameters.
        return deliveryApi.getDeliveryInfos(
            departureCityId,
            arrivalCityId,
            longitude,
            latitude
        )
    }

    override fun loadAvailableTimes(dateTime: DateTime, deliveryType: DeliveryType, carId: String): Single<List<DateTime>> {
        return deliveryApi.getDeliveryTimes(
            dateTime,
            deliveryType,
            carId
        )
    }

    override fun loadCars(carModel: String, startTime: DateTime, endTime: DateTime): Single<List<Car>> {
        return carsApi.fetchCars(
            carModel,
            startTime,
            endTime
        )
    }

    override fun loadAddress(latitude: Double, longtitude: Double): Single<String> {
        // Latitude goes first here, unlike in the delivery lookup above.
        return geocoder.resolveAddress(
            latitude,
            longtitude
        )
    }

    override fun loadManufacturers(): Single<List<Manufacturer>> {
        return carsApi.fetchManufacturers()
    }
}
