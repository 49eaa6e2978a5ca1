/*
 * Pairs an integer status code with a payload of type Data.
 */
package carsharing.anytime.datasource.response

data class StatusResponse(
    var status: Int,
    var data: Data
)
