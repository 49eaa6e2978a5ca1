/*
 * Parking-zone calls against CarSharingApi: assigning a parking to a zone or moving it, reading
 * zone info, and stopping or releasing a parking. Each request carries a bearer header from
 * TokenHolder.token, read when the method runs. No scheduler is set here, so the caller picks the
 * thread.
 */
package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.ParkingZone
import carsharing.anytime.datasource.entities.ParkingZoneInfo
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.response.BaseResponse
import retrofit2.Response
import io.reactivex.Single

class ParkingZoneApi(
    private val api: CarSharingApi,
) {
    /** Send parking zone id to server. */
    fun postParkingZone(
        parkingId: String,
        zoneId: String,
    ): Single<Response<Unit>> {
        // The zone id is wrapped in a ParkingZone body and sent to updateParking.
        val zone = ParkingZone(zone = zoneId)
        return api.updateParking("Bearer ${TokenHolder.token}", parkingId, zone)
    }

    /** Get parking zone info by id. */
    fun getParkingZoneInfo(zoneId: String): Single<Response<BaseResponse<ParkingZoneInfo>>> =
        api.getParkingZone("Bearer ${TokenHolder.token}", zoneId)

    /**
     * Stops parking with manual choosing zone.
     */
    fun stopParking(parkingId: String): io.reactivex.Completable =
        api.startManualParking("Bearer ${TokenHolder.token}", parkingId)

    /**
     * Move parking to another zone.
     */
    fun changeParkingZone(parkingId: String, zoneId: String): Single<Response<Unit>> {
        // Same ParkingZone body as postParkingZone, but sent to startParking.
        val parkingZone = ParkingZone(zoneId)
        return api.startParking("Bearer ${TokenHolder.token}", parkingId, parkingZone)
    }

    /**
     * Release parking zone.
     */
    fun releaseParking(parkingId: String): io.reactivex.Completable =
        api.endParking("Bearer ${TokenHolder.token}", parkingId)
}
