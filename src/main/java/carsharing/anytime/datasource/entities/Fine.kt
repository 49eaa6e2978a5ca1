/*
 * Carries one fine for an order, with its comment, amount and status, and is serializable.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class Fine (
    val _id: String,
    val order: String,
    val comment: String,
    val moneyAmount: Int,
    val status: String
): Serializable
