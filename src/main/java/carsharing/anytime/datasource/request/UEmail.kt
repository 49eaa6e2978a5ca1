/*
 * Carries one email string in an immutable single-field data class.
 */
package carsharing.anytime.datasource.request

data class UEmail(
    val email: String
)
