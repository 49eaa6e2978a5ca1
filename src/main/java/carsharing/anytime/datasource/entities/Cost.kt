/*
 * Serializable amount and currency pair; its text form joins them with one space.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class Cost(val amount: String, val currency: String): Serializable {
    override fun toString():String {
        return "$amount $currency"
    }

}
