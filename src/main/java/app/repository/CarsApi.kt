/*
 * Declares loading of car manufacturers and of the cars in a city for a start-to-end date range,
 * each delivered as a Single list.
 */
package app.repository

import carsharing.anytime.datasource.entities.Car
import carsharing.anytime.datasource.entities.Manufacturer
import org.joda.time.DateTime
import io.reactivex.Single

interface CarsApi {
    fun fetchManufacturers(): Single<List<Manufacturer>>

    fun fetchCars(
            city: String,
            startDate: DateTime,
            endDate: DateTime,
    ): Single<List<Car>>
}
