/*
 * Turns car model categories into pager pages, one ModelListFragment per category built from that
 * category's manufacturers list, and maps a model back to the index of its page.
 */
package carsharing.anytime.presentation.booking.models

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import carsharing.anytime.datasource.entities.CarModelCategory
import carsharing.anytime.datasource.entities.Model

class ModelPagerAdapter(
    manager: FragmentManager
) : FragmentStatePagerAdapter(manager) {

    private val groups: MutableList<List<Model>> = mutableListOf()

    private var selectedListener: ((Model) -> Unit)? = null
    private var clickListener: ((Model) -> Unit)? = null

    override fun getItem(position: Int): Fragment {
        // Listeners are read only here, when a page fragment is created, so they must be set
        // before the pages are built.
        val fragment = ModelListFragment.newInstance(groups[position], position == 0)
        fragment.setOnModelSelectListener(selectedListener)
        fragment.setOnModelConfirmListener(clickListener)
        return fragment
    }

    override fun getCount() = groups.size

    fun indexOfGroupContaining(model: Model?) : Int {
        // A null model and a model found in no group both fall back to page 0; groups are matched
        // by _id, not by equality.
        if (model == null) return 0
        val group = groups.find { it.any { m -> m._id == model._id } }
        return if (group == null) 0 else groups.indexOf(group)
    }

    fun setCategories(categories: List<CarModelCategory>) {
        // Replaces all groups; notifyDataSetChanged then makes the pager rebuild its pages.
        groups.clear()
        val newGroups = categories.map { it.manufacturers }
        groups.addAll(newGroups)
        notifyDataSetChanged()
    }

    fun setOnModelConfirmListener(listener: ((Model) -> Unit)?) {
        clickListener = listener
    }

}
