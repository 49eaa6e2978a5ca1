/*
 * Wraps a single Error object in the field named error.
 */
package carsharing.anytime.datasource.response

data class ErrorResponse(
    val error: Error
)
