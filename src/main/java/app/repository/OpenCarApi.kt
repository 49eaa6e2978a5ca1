/*
 * Sends one control command of type controlType for carId, with a bearer header read from
 * TokenHolder.token at call time, on the io scheduler.
 */
package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.Open
import carsharing.anytime.datasource.entities.TokenHolder
import retrofit2.Response
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class OpenCarApi(
    private val api: CarSharingApi,
) {
    fun openCar(carId: String, controlType: String): Single<Response<Open>> =
        api.controlCar("Bearer ${TokenHolder.token}", carId, controlType)
            .subscribeOn(Schedulers.io())
}
