/*
 * Holds a nullable form URL and a nullable error message.
 */
package carsharing.anytime.datasource.entities

data class BuyTimesResponse(
    val formUrl: String?,
    val errorMessage: String?
)
