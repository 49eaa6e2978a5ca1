/*
 * Carries one area string in an immutable single-field data class.
 */
package carsharing.anytime.datasource.request

data class RentAreaRequest (
    val area: String
)
