/*
 * Holds a washing order's status, title, Joda start time and contact phone.
 */
package carsharing.anytime.datasource.entities

import org.joda.time.DateTime

data class WashingService(
    val status: ServiceOrderStatus,
    val title: String,
    val startsAt: DateTime,
    val phone: String
) : CarService()
