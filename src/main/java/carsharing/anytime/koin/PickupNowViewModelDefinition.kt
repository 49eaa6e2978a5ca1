/*
 * Koin definition creating a PickupNowViewModel from two dependencies resolved by type from the
 * scope; the definition parameters passed in are ignored.
 */
package carsharing.anytime.koin

import carsharing.anytime.presentation.booking.pickup_now.PickupNowViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PickupNowViewModelDefinition : (Scope, DefinitionParameters) -> PickupNowViewModel {

    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) = PickupNowViewModel(
        scope.get(),
        scope.get()
    )

}
