/*
 * Builds a Koin view-model owner from the fragment itself, which scopes view models to the
 * fragment's lifetime.
 */
package carsharing.anytime.presentation.delivered.child

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

class CarInspectionFragmentOwner(
    private val fragment: Fragment,
) : Function0<ViewModelOwner> {
    override fun invoke(): ViewModelOwner {
        return ViewModelOwner.from(fragment, fragment)
    }
}
