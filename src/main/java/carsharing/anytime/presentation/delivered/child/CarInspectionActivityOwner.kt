/*
 * Builds a Koin view-model owner from the fragment's host activity, used for both the store and
 * the saved state; it throws when the fragment is detached.
 */
package carsharing.anytime.presentation.delivered.child

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

class CarInspectionActivityOwner(
    private val fragment: Fragment,
) : Function0<ViewModelOwner> {
    override fun invoke(): ViewModelOwner {
        return ViewModelOwner.from(fragment.requireActivity(), fragment.requireActivity())
    }
}
