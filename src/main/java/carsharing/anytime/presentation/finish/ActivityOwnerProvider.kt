/*
 * Gives Koin a ViewModelOwner backed by the fragment's host activity; requireActivity throws if
 * the fragment is detached at invoke time.
 */
package carsharing.anytime.presentation.finish

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

class ActivityOwnerProvider(private val fragment: Fragment) : Function0<ViewModelOwner> {

    override fun invoke(): ViewModelOwner = ViewModelOwner.from(fragment.requireActivity(), fragment.requireActivity())
}
