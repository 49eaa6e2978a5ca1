/*
 * Parking price whose amount is text, paired with a currency string.
 */
package carsharing.anytime.datasource.entities.zone

data class ParkingPrice(
    val currency: String,
    val amount: String
)
