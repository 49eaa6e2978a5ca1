/*
 * Builds the ProfileViewModel for a fragment through Koin's getViewModel, forwarding the
 * qualifier, saved-state supplier, owner supplier and parameters unchanged.
 */
package carsharing.anytime.presentation.finish

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import app.liveness2.ProfileViewModel

class ProfileViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val state: (() -> Bundle)?,
    private val owner: () -> ViewModelOwner,
    private val parameters: (() -> ParametersHolder)?
) : Function0<ViewModel> {

    override fun invoke(): ViewModel {
        // The owner supplier decides where the instance lives: the fragment's own store or,
        // through an activity-backed owner, a store shared across the activity.
        return fragment.getViewModel<ProfileViewModel>(qualifier, state, owner, ProfileViewModel::class, parameters)
    }
}
