package state

import carsharing.anytime.presentation.booking.places.BookingPhase

/**
 * The booking wizard's move to a phase; clearBackStack marks a step back, which pops the
 * fragments shown after that phase instead of adding one.
 */
data class BookingState(val clearBackStack: Boolean, val phase: BookingPhase)
