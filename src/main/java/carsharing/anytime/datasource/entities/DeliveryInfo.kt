/*
 * Groups a delivery type with its parking price, a price label and delivery time text.
 */
package carsharing.anytime.datasource.entities

import carsharing.anytime.datasource.entities.zone.ParkingPrice

data class DeliveryInfo(
        val deliveryType: DeliveryType,
        val price: ParkingPrice,
        val priceTitle: String,
        val deliveryTime: String
)
