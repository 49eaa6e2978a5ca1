/*
 * Carries one url string in an immutable single-field data class.
 */
package carsharing.anytime.datasource.request

data class UrlRequestBody(
    val url: String
)
