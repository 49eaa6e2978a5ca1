/*
 * Holds a Long duration, a zone name and a nullable current price.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class ParkingState(
    val duration: Long,
    val zone: String,
    val currentPrice: String?
) : Serializable
