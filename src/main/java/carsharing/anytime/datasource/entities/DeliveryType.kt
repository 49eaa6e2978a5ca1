/*
 * Two-value enum telling PICKUP apart from DELIVERY for DeliveryInfo.
 */
package carsharing.anytime.datasource.entities

enum class DeliveryType {
    PICKUP, DELIVERY
}
