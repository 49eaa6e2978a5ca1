/*
 * Resolves a ProfileViewModel through Koin's getViewModel for the fragment, forwarding qualifier,
 * state supplier, owner supplier and parameters unchanged. The owner supplier decides the store,
 * so an activity-backed owner shares one instance across that activity.
 */
package carsharing.anytime.presentation.arrival

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.liveness2.ProfileViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class DiscountFragmentProfileViewModelProvider4(private val fragment: Fragment, private val qualifier: Qualifier?, private val state: (() -> Bundle)?, private val owner: () -> ViewModelOwner, private val parameters: ParametersDefinition?) : () -> ProfileViewModel {
    /**
     * Calling this requires an attached fragment whenever the owner uses requireActivity.
     */
    override fun invoke() = fragment.getViewModel(qualifier, state, owner, ProfileViewModel::class, parameters)
}
