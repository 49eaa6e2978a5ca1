/*
 * Response made of an integer data value and an integer status.
 */
package carsharing.anytime.datasource.response

data class ExtendResponse(
    val data: Int,
    val status: Int
)
