/*
 * Holds optional from/due values, with an optional order id and categories.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class NewSchedule(
    val from: String?,
    val due: String?,
    val orderId: String? = null,
    val categories: List<String>? = null
): Serializable
