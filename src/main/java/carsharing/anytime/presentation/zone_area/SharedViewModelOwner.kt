/*
 * Builds a Koin view-model owner from the fragment's host activity, so the view models it resolves
 * are shared across that activity's fragments. Invoking it before the fragment is attached throws.
 */
package carsharing.anytime.presentation.zone_area

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

class SharedViewModelOwner(private val fragment: Fragment) : Function0<ViewModelOwner> {
    override fun invoke(): ViewModelOwner {
        return ViewModelOwner.from(
            fragment.requireActivity(),
                fragment.requireActivity()
        )
    }
}
