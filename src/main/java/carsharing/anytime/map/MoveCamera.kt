/*
 * Holds a target point and zoom level for one camera move.
 */
package carsharing.anytime.map

data class MoveCamera(
    val location: GeoPoint,
    val zoom: Float
)
