/*
 * Supplies Koin with the fragment's host activity as both view-model store owner and
 * state-registry owner, so resolved view models live at activity scope. Throws if the fragment is
 * detached when invoked.
 */
package carsharing.anytime.presentation.arrival

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

class DiscountFragmentOwner1(private val fragment: Fragment) : () -> ViewModelOwner {
    override fun invoke() = ViewModelOwner.from(fragment.requireActivity(), fragment.requireActivity())
}
