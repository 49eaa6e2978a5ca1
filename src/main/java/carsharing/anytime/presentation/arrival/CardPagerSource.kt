/*
 * Gives CardScaleListener the base elevation, card count and the card view at each position.
 */
package carsharing.anytime.presentation.arrival

import androidx.cardview.widget.CardView

interface CardPagerSource {
    val elevation: Float
    fun getCount(): Int
    fun getCardView(position: Int): CardView?
}
