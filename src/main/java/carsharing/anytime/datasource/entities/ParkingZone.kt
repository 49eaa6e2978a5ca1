/*
 * Names one zone through a single string field, without price data.
 */
package carsharing.anytime.datasource.entities

data class ParkingZone(
    val zone: String
)
