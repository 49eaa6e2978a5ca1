/*
 * A single point given by latitude and longitude as doubles.
 */
package carsharing.anytime.datasource.entities

data class LatLngStep(
    val lat: Double,
    val lng: Double
)
