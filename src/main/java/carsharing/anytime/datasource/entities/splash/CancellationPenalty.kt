/*
 * Serializable pair of a required title and integer amount.
 */
package carsharing.anytime.datasource.entities.splash

import java.io.Serializable

data class CancellationPenalty(
    val title: String,
    val amount: Int
) : Serializable
