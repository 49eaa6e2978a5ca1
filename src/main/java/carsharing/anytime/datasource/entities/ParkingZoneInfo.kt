/*
 * Price defaults to null, but penalty has no default and must always be passed.
 */
package carsharing.anytime.datasource.entities

data class ParkingZoneInfo(
    val zone: String,
    val price: String? = null,
    val penalty: Int?
)
