/*
 * One arrival card's content; Serializable so it can travel in a fragment arguments Bundle.
 */
package carsharing.anytime.presentation.arrival

import java.io.Serializable

data class CardData(
        val title: String,
        val text: String,
        val iconId: Int,
        val cardBoxText: String? = null,
        val isLast: Boolean = false,
        val action: (() -> Unit)? = null
) : Serializable
