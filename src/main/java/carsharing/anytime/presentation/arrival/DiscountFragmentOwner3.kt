/*
 * Returns a ViewModelOwner backed twice by the host activity, so view models resolved with it
 * outlive the fragment. requireActivity throws when the fragment is detached.
 */
package carsharing.anytime.presentation.arrival

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

class DiscountFragmentOwner3(private val fragment: Fragment) : () -> ViewModelOwner {
    override fun invoke() = ViewModelOwner.from(fragment.requireActivity(), fragment.requireActivity())
}
