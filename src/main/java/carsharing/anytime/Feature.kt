/*
 * Declares four enum constants with no fields or behaviour.
 */
package carsharing.anytime

enum class Feature {
    WASHING,
    PARKING,
    UNLIMITED_MILEAGE,
    CAR_REPLACE
}
