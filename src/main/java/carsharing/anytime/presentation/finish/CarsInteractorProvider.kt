/*
 * Builds the CarsInteractor view model for a fragment through Koin's getViewModel, forwarding the
 * qualifier, saved-state supplier, owner supplier and parameters unchanged.
 */
package carsharing.anytime.presentation.finish

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import app.interactor.CarsInteractor
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CarsInteractorProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val state: (() -> Bundle)?,
    private val owner: () -> ViewModelOwner,
    private val parameters: (() -> ParametersHolder)?
) : Function0<ViewModel> {

    override fun invoke(): ViewModel {
        // The owner supplier picks the store: FragmentOwnerProvider ties the instance to the
        // fragment, and ActivityOwnerProvider shares it across the activity.
        return fragment.getViewModel<CarsInteractor>(qualifier, state, owner, CarsInteractor::class, parameters)
    }
}
