/*
 * Response carrying only an integer status.
 */
package carsharing.anytime.datasource.response

data class GetExtResponse(
    val status: Int
)
