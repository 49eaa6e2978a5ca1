/*
 * Gives a required minimum and a maximum that may be null.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class PackageDuration(
    val minimum: Int,
    val maximum: Int?
) : Serializable
