/*
 * Koin definition that builds a ReplaceCarViewModel, resolving both constructor arguments from the
 * scope by inferred type; definition parameters are unused.
 */
package carsharing.anytime.koin

import carsharing.anytime.presentation.booking.replacecar.ReplaceCarViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ReplaceCarViewModelDefinition : (Scope, DefinitionParameters) -> ReplaceCarViewModel {

    override operator fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ReplaceCarViewModel = ReplaceCarViewModel(
        scope.get(),
        scope.get()
    )

}
