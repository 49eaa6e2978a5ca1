package carsharing.anytime.datasource.entities

import java.io.Serializable

/**
 * A description of the predefined mileage for the trip you have chosen.
 *
 * @param status The status of km mileage or km mileage setup on this trip.
 * @param schedule Information about this trip.
 * @param isCancellationAllowed Can I cancel the trip?
 */
data class Mileage (
    val status: UnlimitedMilageStatus,
    val schedule: Schedule,
    val isCancellationAllowed: Boolean
): Serializable
