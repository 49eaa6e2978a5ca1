/*
 * Response with a status string and rent data that may be absent.
 */
package carsharing.anytime.datasource.entities

data class InRentResponse(
    val status: String,
    val data: RentData?
)
