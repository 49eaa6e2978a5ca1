/*
 * Loads a city's GeoJSON zones from RegionsApi, optionally for one region. The default null
 * regionId is passed to the endpoint as is, and the call is subscribed on the IO scheduler.
 */
package app.repository

import carsharing.anytime.datasource.RegionsApi
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.zone.GeoJson
import carsharing.anytime.datasource.response.BaseResponse
import retrofit2.Response
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class GeoZoneApi(private val api: RegionsApi) {

	fun getGeoJson(cityId: String, regionId: String? = null): Single<Response<BaseResponse<GeoJson>>> =
		api.getRegions("Bearer " + TokenHolder.token, cityId, regionId).subscribeOn(Schedulers.io())

}
