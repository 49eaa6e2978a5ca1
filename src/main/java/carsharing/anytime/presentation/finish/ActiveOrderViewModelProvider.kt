/*
 * Wraps a Koin view-model lookup as a function object: each invoke asks Koin, through the stored
 * fragment, for an ActiveOrderViewModel using the stored qualifier, state, owner and parameter
 * suppliers.
 */
package carsharing.anytime.presentation.finish

import android.os.Bundle
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import app.interactor.ActiveOrderViewModel

internal class ActiveOrderViewModelProvider(
    private val thisViewModel: Fragment,
    private val qualifier: Qualifier?,
    private val state: (() -> Bundle)?,
    private val owner: () -> ViewModelOwner,
    private val parameters: (() -> ParametersHolder)?
) : () -> ActiveOrderViewModel {
    /**
     * The nullable suppliers are passed through unchanged, so a null state or parameters supplier
     * is handed to Koin as null.
     */
    override fun invoke() = thisViewModel.getViewModel(
        qualifier,
        state,
        owner,
        ActiveOrderViewModel::class, parameters
    )
}
