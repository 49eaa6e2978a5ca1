/*
 * Serializable attachment with a fixed url and a mutable type and comment.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class Attachment(
    val url: String,
    var type: String?,
    var comment: String?
) : Serializable
