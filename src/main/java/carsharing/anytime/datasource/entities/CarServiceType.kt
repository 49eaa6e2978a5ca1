/*
 * Constant names serve as the JSON type labels in both adapter factories.
 */
package carsharing.anytime.datasource.entities

enum class CarServiceType {
    WASHING,
    UNLIMITED_MILEAGE,
    CAR_REPLACE
}
