/*
 * Implements CarsApi on top of the backend pickup endpoints and reduces the shared manufacturers
 * response to plain lists. It also turns an HTTP error body into a DataError.
 */
package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.Car
import carsharing.anytime.datasource.entities.Manufacturer
import carsharing.anytime.datasource.entities.ManufacturersResponse
import carsharing.anytime.datasource.exception.DataError
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.datasource.response.ErrorResponse
import com.google.gson.Gson
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import retrofit2.Response
import io.reactivex.Single

class CarRepository(
	private val api: CarSharingApi,
	private val gson: Gson,
) : CarsApi {

	private val dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd")

	override fun fetchCars(
		cityId: String,
		from: DateTime,
		to: DateTime
	): Single<List<Car>> {
		// The yyyy-MM-dd pattern keeps only the calendar day, so any time of day in from and to is
		// dropped.
		val start = dateFormatter.print(from)
		val end = dateFormatter.print(to)
		return api.getCarPickupByDates(cityId, start, end).map(::extractCars)
	}

	override fun fetchManufacturers(): Single<List<Manufacturer>> {
		return api.getPickupManufacturers().map(::extractManufacturers)
	}

	private fun extractCars(response: BaseResponse<ManufacturersResponse>): List<Car> {
		// Only the first manufacturer's cars are returned. An empty manufacturer list gives an
		// empty list, not an error.
		return response.data.manufacturers.firstOrNull()?.cars ?: emptyList()
	}

	private fun extractManufacturers(r: Response<BaseResponse<ManufacturersResponse>>): List<Manufacturer> {
		return if (r.isSuccessful) {
			val response: ArrayList<Manufacturer> = ArrayList()
			// For example, manufacturers A with two cars and B with none give [A]. A successful
			// response with no body also gives an empty list.
			r.body()?.data?.manufacturers?.forEach {
				if (it.cars.isNotEmpty()) response.add(it)
			}
			response
		} else {
			val json = r.errorBody()?.string()
			val error = gson.fromJson(json, ErrorResponse::class.java).error
			// Thrown inside map, so subscribers receive it through onError of the Single.
			throw DataError(error.message)
		}
	}
}
