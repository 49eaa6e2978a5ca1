package carsharing.anytime.koin

import carsharing.anytime.base.ServicesViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition parameters are ignored; both arguments are resolved from the scope by type.
 */
internal object ServicesViewModelDefinition : (Scope, DefinitionParameters) -> ServicesViewModel {

    override operator fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ServicesViewModel = ServicesViewModel(
        scope.get(),
        scope.get()
    )

}
