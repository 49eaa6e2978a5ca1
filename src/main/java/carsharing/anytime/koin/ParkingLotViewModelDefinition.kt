/*
 * Koin definition that constructs a ParkingLotViewModel, resolving its four constructor arguments
 * by inferred type from the scope, so every one must be registered.
 */
package carsharing.anytime.koin

import carsharing.anytime.presentation.parking.ParkingLotViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ParkingLotViewModelDefinition : (Scope, DefinitionParameters) -> ParkingLotViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): ParkingLotViewModel =
        ParkingLotViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )

}
