/*
 * Koin definition that constructs a CarsInteractor, resolving its four constructor arguments by
 * type from the scope, so each must be registered there.
 */
package carsharing.anytime.koin

import app.interactor.CarsInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CarsInteractorDefinition : (Scope, DefinitionParameters) -> CarsInteractor {

    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): CarsInteractor {
        return CarsInteractor(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }

}
