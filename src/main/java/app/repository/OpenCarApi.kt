package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.Open
import carsharing.anytime.datasource.entities.TokenHolder
import retrofit2.Response
import xd.r_2

class OpenCarApi(
    private val api: CarSharingApi,
) {
    /**
     * controlType is passed through unchanged; the token is read when openCar is called.
     */
    fun openCar(carId: String, controlType: String): r_2<Response<Open>> =
        api.controlCar("Bearer ${TokenHolder.getToken()}", carId, controlType)
            .u(ge.a_2.b())
}
