package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.RouteResponse
import com.google.android.gms.maps.model.LatLng
import retrofit2.Response
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class RouteApi(
    private val api: CarSharingApi,
) {
    /**
     * Argument order is destination first, then origin; buildDirectionsUrl keeps that order.
     */
    fun getRoute(to: LatLng, from: LatLng): Single<Response<RouteResponse>> {
        val url = buildDirectionsUrl(to, from)
        return api.getRoute(url)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Builds an absolute Directions URL with coordinates as plain decimals, e.g.
     * origin=55.75,37.61.
     */
    private fun buildDirectionsUrl(dest: LatLng, origin: LatLng): String {
        // Origin of route
        val strOrigin = "origin=${origin.latitude},${origin.longitude}"

        // Destination of route
        val strDest = "destination=${dest.latitude},${dest.longitude}"

        // Google maps api key
        val key = "key=YOUR_GOOGLE_MAPS_API_KEY"

        // Building the parameters to the web service
        val parameters = "$strOrigin&$strDest&$key"

        // Output format
        val output = "json"

        // Building the url to the web service
        return "https://maps.googleapis.com/maps/api/directions/$output?$parameters"
    }
}
