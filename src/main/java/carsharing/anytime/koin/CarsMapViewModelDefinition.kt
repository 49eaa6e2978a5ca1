/*
 * Koin definition creating a CarsMapViewModel with its single dependency looked up by type in the
 * scope; definition parameters are ignored.
 */
package carsharing.anytime.koin

import carsharing.anytime.presentation.booking.map.CarsMapViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CarsMapViewModelDefinition : (Scope, DefinitionParameters) -> CarsMapViewModel {

    override operator fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): CarsMapViewModel = CarsMapViewModel(
        scope.get()
    )

}
