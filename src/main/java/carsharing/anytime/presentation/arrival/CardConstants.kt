/*
 * Holds the ratio between a fully focused card's elevation and its resting elevation.
 */
package carsharing.anytime.presentation.arrival

object CardConstants {
    val elevationMultiplier = 8
}
