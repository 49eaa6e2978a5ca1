/*
 * Supplies the WhatsNew pager with one card fragment per slide, built on demand from the slide at
 * that position. The page count equals the list size.
 */
package carsharing.anytime.presentation.app

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import carsharing.anytime.datasource.entities.WhatsNew

class WhatsNewPagerAdapter(
    manager: FragmentManager,
    private val slides: List<WhatsNew.WhatsNewSlide>
) : FragmentStatePagerAdapter(manager) {

    override fun getItem(position: Int): Fragment {
        // FragmentStatePagerAdapter may call this again for pages whose fragments it dropped, so
        // each call builds a fresh instance.
        return WhatsNewCardFragment.newInstance(slides[position])
    }

    override fun getCount(): Int {
        return slides.size
    }
}
