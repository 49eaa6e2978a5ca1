/*
 * Serializable integer amount paired with its currency string.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class Balance(
    val amount: Int,
    val currency: String
) : Serializable
