/*
 * Converts a route response into map polylines, drawing each step as its own straight two-point
 * segment of width 4.
 */
package carsharing.anytime.utils

import carsharing.anytime.datasource.entities.Converter
import carsharing.anytime.datasource.entities.RouteResponse
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions

class RouteToPolylineConverter : Converter<RouteResponse?, List<PolylineOptions>> {
    override fun convert(response: RouteResponse?): List<PolylineOptions> {
        val polylineOptionsList = mutableListOf<PolylineOptions>()
        
        // A null response yields an empty list.
        response?.let { routeResponse ->
            routeResponse.routes.forEach { route ->
                route.legs.forEach { leg ->
                    val polylines = leg.steps.map { step ->
                        PolylineOptions()
                            .add(LatLng(step.start.lat, step.start.lng))
                            .add(LatLng(step.end.lat, step.end.lng))
                            .width(4f)
                    }
                    // Segments are flattened in route, then leg, then step order; for example, one
                    // route with legs of 3 and 2 steps gives 5 polylines.
                    polylineOptionsList.addAll(polylines)
                }
            }
        }
        
        return polylineOptionsList.toList()
    }
}
