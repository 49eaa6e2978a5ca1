/*
 * Serializable record holding an id string and an isFTR flag.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class Consumer(
    val _id: String,
    val isFTR: Boolean
) : Serializable
