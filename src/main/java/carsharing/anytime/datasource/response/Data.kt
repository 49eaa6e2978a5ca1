/*
 * Mutable holder for a single url string, used as the payload of DeleteCardResponse.
 */
package carsharing.anytime.datasource.response

data class Data(
    var url: String
)
