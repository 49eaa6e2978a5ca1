/*
 * Resolves a ZoneViewModel through Koin for the given fragment and passes the optional qualifier,
 * state supplier and parameter supplier through unchanged. The owner supplier decides the scope.
 * Paired with SharedViewModelOwner, the view model comes from the activity's store, so repeated
 * invocations return the same instance while the activity lives.
 */
package carsharing.anytime.presentation.zone_area

import android.os.Bundle
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class SharedViewModelProvider(private val fragment: Fragment, private val qualifier: Qualifier?, private val state: (() -> Bundle)?, private val owner: () -> ViewModelOwner, private val parameters: (() -> DefinitionParameters)?) : Function0<ZoneViewModel> {
    override fun invoke(): ZoneViewModel {
        return fragment.getViewModel(
                qualifier,
                state,
                owner,
                ZoneViewModel::class,
                parameters
        )
    }
}
