/*
 * Koin definition that creates an ActiveOrderViewModel, resolving all four constructor arguments
 * from the scope by their inferred types; the definition parameters are ignored.
 */
package carsharing.anytime.koin

import app.interactor.ActiveOrderViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ActiveOrderViewModelDefinition : (Scope, DefinitionParameters) -> ActiveOrderViewModel {

    override operator fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ActiveOrderViewModel = ActiveOrderViewModel(
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get()
    )

}
