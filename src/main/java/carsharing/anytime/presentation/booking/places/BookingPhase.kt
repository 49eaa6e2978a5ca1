/*
 * Six named booking steps, held as plain constants with no data.
 */
package carsharing.anytime.presentation.booking.places

enum class BookingPhase (
){
    DATE,
    MODEL,
    PACKAGE,
    PLACE,
    CONTRACT,
    PICKUP_NOW
}
