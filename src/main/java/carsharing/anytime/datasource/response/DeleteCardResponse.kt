/*
 * Response whose data field holds a Data object carrying a url.
 */
package carsharing.anytime.datasource.response

data class DeleteCardResponse(
    var data: Data
)
