/*
 * Serializable feedback text paired with an integer rating.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class FeedbackMessage(
        val message: String,
        val rating: Int
):Serializable
