package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.Open
import carsharing.anytime.datasource.entities.TokenHolder
import retrofit2.Response
import io.reactivex.Single as r_2
import io.reactivex.schedulers.Schedulers

class OpenCarApi(
    private val api: CarSharingApi,
) {
    /**
     * controlType is passed through unchanged; the token is read when openCar is called.
     */
    fun openCar(carId: String, controlType: String): r_2<Response<Open>> =
        api.controlCar("Bearer ${TokenHolder.token}", carId, controlType)
            .subscribeOn(Schedulers.io())
}
