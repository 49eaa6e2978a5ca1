/*
 * Uses the fragment itself as both the ViewModelStore owner and the saved-state registry owner,
 * just as the fragment owner does.
 */
package carsharing.anytime.presentation.delivered.child

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

class CarInspectionSavedOwner(
    private val fragment: Fragment,
) : Function0<ViewModelOwner> {
    override fun invoke(): ViewModelOwner {
        return ViewModelOwner.from(fragment, fragment)
    }
}
