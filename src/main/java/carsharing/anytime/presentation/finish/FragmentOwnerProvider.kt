package carsharing.anytime.presentation.finish

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

/**
 * Gives Koin a ViewModelOwner backed by the fragment itself, so view models follow that fragment.
 */
class FragmentOwnerProvider(private val fragment: Fragment) : Function0<ViewModelOwner> {

    override fun invoke(): ViewModelOwner = ViewModelOwner.from(fragment, fragment)
}
