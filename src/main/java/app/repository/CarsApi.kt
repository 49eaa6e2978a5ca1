package app.repository

import carsharing.anytime.datasource.entities.Car
import carsharing.anytime.datasource.entities.Manufacturer
import org.joda.time.DateTime
import io.reactivex.Single as r_2

/**
 * Implementations return the cars for one city between startDate and endDate.
 */
interface CarsApi {
    fun fetchManufacturers(): r_2<List<Manufacturer>>

    fun fetchCars(
            city: String,
            startDate: DateTime,
            endDate: DateTime,
    ): r_2<List<Car>>
}
