/*
 * Two states, ACTIVE and IN_PROGRESS, for unlimited mileage.
 */
package carsharing.anytime.datasource.entities

enum class UnlimitedMilageStatus {
    ACTIVE, IN_PROGRESS
}
