/*
 * Enlarges and raises whichever card is nearest the centre of a ViewPager as the user swipes. It
 * registers itself as a page-change listener in init. On each scroll callback it reads card views
 * and the base elevation from a CardPagerSource and blends between the outgoing and incoming card.
 * setScaling turns the 10% enlargement on or off and animates the current card to match. Elevation
 * changes apply whether or not scaling is on.
 */
package carsharing.anytime.presentation.arrival

import android.view.View
import androidx.viewpager.widget.ViewPager

class CardScaleListener(
        private val viewPager: ViewPager,
        private val cardProvider: CardPagerSource
) : ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private var scalingActive = false
    /**
     * The previous positionOffset; comparing against it gives the swipe direction.
     */
    private var lastOffset: Float = 0f

    init {
        viewPager.addOnPageChangeListener(this)
    }

    /**
     * Only a change of state animates; repeated calls with the same value just store it.
     */
    fun setScaling(on: Boolean) {
        if (scalingActive && !on) {
            cardProvider.getCardView(viewPager.currentItem)?.let {
                it.animate().scaleY(1f)
                it.animate().scaleX(1f)
            }
        } else if (!scalingActive && on) {
            cardProvider.getCardView(viewPager.currentItem)?.let {
                it.animate().scaleY(1.1f)
                it.animate().scaleX(1.1f)
            }
        }
        scalingActive = on
    }

    /**
     * Empty; all effects come from onPageScrolled.
     */
    override fun transformPage(view: View, position: Float) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val multiplier = cardProvider.elevation

        val manualOffset: Int
        val nextPosition: Int
        val realOffset: Float

        // A falling offset means moving back toward position, so the card at position+1 is
        // outgoing and realOffset counts progress from it.
        if (lastOffset > positionOffset) {
            // scrolling left
            manualOffset = position + 1
            nextPosition = position
            realOffset = 1 - positionOffset
        } else {
            // scrolling right
            manualOffset = position
            nextPosition = position + 1
            realOffset = positionOffset

        }

        // try to just ignore this for now
        if (nextPosition > cardProvider.getCount() - 1 || manualOffset > cardProvider.getCount() - 1) {
            return
        }

        cardProvider.getCardView(manualOffset)?.let {
            if (scalingActive) {
                val scale = (1 + 0.1 * (1 - realOffset)).toFloat()
                it.scaleX = scale
                it.scaleY = scale
            }
            // With base elevation 2 and realOffset 0.25, the outgoing card gets 7*2*0.75+2 = 12.5
            // and scale 1.075, and the incoming card gets 2+7*2*0.25 = 5.5 and scale 1.025.
            it.cardElevation = (CardConstants.elevationMultiplier - 1) * multiplier * (1 - realOffset) + multiplier
        }

        cardProvider.getCardView(nextPosition)?.let {
            if (scalingActive) {
                val scale = (1 + 0.1 * realOffset).toFloat()
                it.scaleX = scale
                it.scaleY = scale
            }
            it.cardElevation = multiplier + (CardConstants.elevationMultiplier - 1) * multiplier * realOffset
        }

        lastOffset = positionOffset
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {}

}
