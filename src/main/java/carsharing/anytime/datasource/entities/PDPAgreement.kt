/*
 * Pairs a confirmed flag with a type string, and is Serializable as a whole.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class PDPAgreement(
    val confirmed: Boolean,
    val type: String
) : Serializable
