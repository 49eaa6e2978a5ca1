/*
 * Resolves a PlaceViewModel through Koin's getViewModel for the given fragment, passing its
 * qualifier, state supplier, owner supplier and parameters through unchanged. Paired with an
 * activity-backed owner such as DiscountFragmentOwner1, other fragments in the same activity
 * receive the same instance.
 */
package carsharing.anytime.presentation.arrival

import android.os.Bundle
import androidx.fragment.app.Fragment
import carsharing.anytime.presentation.booking.places.vm.PlaceViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class DiscountFragmentPlaceViewModelProvider2(private val fragment: Fragment, private val qualifier: Qualifier?, private val state: (() -> Bundle)?, private val owner: () -> ViewModelOwner, private val parameters: ParametersDefinition?) : () -> PlaceViewModel {
    /**
     * Resolution happens on each invoke, so call it only while the fragment is attached.
     */
    override fun invoke() = fragment.getViewModel(qualifier, state, owner, PlaceViewModel::class, parameters)
}
