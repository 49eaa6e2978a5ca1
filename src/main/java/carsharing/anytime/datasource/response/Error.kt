/*
 * Error details made of message text plus a numeric status and code.
 */
package carsharing.anytime.datasource.response

data class Error(
    val message: String,
    val status: Int,
    val code: Int
)
