/*
 * Koin definition that creates a PackagesViewModel with two dependencies resolved from the scope
 * by type; definition parameters are not used.
 */
package carsharing.anytime.koin

import carsharing.anytime.presentation.booking.packages.PackagesViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PackagesViewModelDefinition : (Scope, DefinitionParameters) -> PackagesViewModel {

    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): PackagesViewModel {
        return PackagesViewModel(scope.get(), scope.get())
    }

}
