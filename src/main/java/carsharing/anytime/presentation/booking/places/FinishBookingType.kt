/*
 * Three named ways a booking can end, with no behavior.
 */
package carsharing.anytime.presentation.booking.places

enum class FinishBookingType {
    SPLASH,
    FINISH,
    PAYMENT
}
