/*
 * Holds a business type as a plain string, and a nested enum lists the B2B and B2C values.
 */
package carsharing.anytime.datasource.request

import java.io.Serializable

data class BusinessType(val businessType: String) : Serializable {
    enum class Type(val value: String) {
        B2B("B2B"),
        B2C("B2C")
    }
}
