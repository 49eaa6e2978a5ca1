/*
 * Two named booking flows, CATEGORIES and MAP, with no behavior.
 */
package carsharing.anytime.presentation.booking.places

enum class BookingFlow {
    CATEGORIES,
    MAP
}
