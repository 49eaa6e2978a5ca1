/*
 * Plain holder of a document type label and its URL string.
 */
package carsharing.anytime.datasource.entities

data class Document(
    val type: String,
    val url: String
)
