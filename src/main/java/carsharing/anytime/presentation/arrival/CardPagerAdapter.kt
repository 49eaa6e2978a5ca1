/*
 * Feeds a ViewPager one CardFragment per CardData and exposes each card's view and the base
 * elevation to CardScaleListener through CardPagerSource. An OK click on any card calls
 * onFinished. A box click runs the card's action, or, when it has none, asks the navigator to
 * navigate from the fragment's activity.
 */
package carsharing.anytime.presentation.arrival

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import presenter.ActiveOrdersPresenter

class CardPagerAdapter(
        fragmentManager: FragmentManager,
        private val cards: Array<CardData>,
        override val elevation: Float,
        private val navigator: ActiveOrdersPresenter,
        private val onFinished: () -> Unit
) : FragmentStatePagerAdapter(fragmentManager), CardPagerSource {

    /**
     * Kept index-aligned with cards; instantiateItem overwrites entries so that getCardView reads
     * the fragment actually attached.
     */
    private val fragments = mutableListOf<CardFragment>()

    /**
     * All fragments are built up front and their click streams are wired here; restored
     * instances are wired when the pager hands them back.
     */
    init {
        cards.forEach { card ->
            val cardFragment = CardFragment.newInstance(card)
            with(cardFragment) {
                okClicks.subscribe { onFinished() }
                // action?.invoke() is null only when action is null, and only then does navigateTo
                // run; this refers to the fragment, so its current activity is passed.
                boxClicks.subscribe { card.action?.invoke() ?: navigator.navigateTo(this.activity) }
            }
            addFragment(cardFragment)
        }
    }

    val cardCount get() = cards.size

    /**
     * Null while that fragment's view has not been created.
     */
    override fun getCardView(index: Int) = fragments[index].cardView

    override fun getCount() = fragments.size

    override fun getItem(position: Int) = fragments[position]

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as CardFragment
        // A different instance is one the state adapter restored from saved state; it has fresh
        // subjects with no subscribers, so it gets the same handlers here.
        if (fragment !== fragments[position]) {
            val card = cards[position]
            with(fragment) {
                okClicks.subscribe { onFinished() }
                boxClicks.subscribe { card.action?.invoke() ?: navigator.navigateTo(this.activity) }
            }
        }
        // Replacing the entry points getCardView at the live fragment.
        fragments[position] = fragment

        return fragment
    }

    private fun addFragment(fragment: CardFragment) {
        fragments.add(fragment)
    }
}
