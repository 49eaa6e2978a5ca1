/*
 * Holds a selfie request's id and raw status text, and is Serializable.
 */
package carsharing.anytime.datasource.entities.splash

import java.io.Serializable

data class SelfieRequest(
    val _id: String,
    val status: String
) : Serializable {
    /**
     * Compare status against value, which is uppercase, not against the constant names.
     */
    enum class Status(val value: String) {
        Pending("PENDING"),
        Accepted("ACCEPTED"),
        Declined("DECLINED"),
        Archived("ARCHIVED")
    }
}
