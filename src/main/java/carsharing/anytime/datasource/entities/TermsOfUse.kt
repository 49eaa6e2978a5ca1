/*
 * Records whether terms of a given type and version were confirmed.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class TermsOfUse(
    val confirmed: Boolean,
    val type: String,
    val version: Int
) : Serializable
