/*
 * Koin definition that builds an InstallmentsViewModel, taking both constructor arguments from the
 * scope by inferred type and ignoring definition parameters.
 */
package carsharing.anytime.koin

import carsharing.anytime.presentation.booking.installments.InstallmentsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InstallmentsViewModelDefinition : (Scope, DefinitionParameters) -> InstallmentsViewModel {

    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) = InstallmentsViewModel(
        scope.get(),
        scope.get()
    )

}
