/*
 * Pages through a fixed fragment list: the page count is the list size and page i is fragments[i].
 */
package carsharing.anytime.presentation.replenishment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

internal class FragmentTabsAdapter(private val fragments: List<Fragment>, fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * An index outside the list throws.
     */
    override fun getItem(i: Int): Fragment {
        return fragments[i]
    }
}
