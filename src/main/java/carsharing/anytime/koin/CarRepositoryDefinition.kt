/*
 * Koin definition that builds a CarRepository from an api and a Gson instance, both taken from the
 * scope.
 */
package carsharing.anytime.koin

import app.repository.CarRepository
import app.repository.CarsApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CarRepositoryDefinition: (Scope, DefinitionParameters) -> CarsApi {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CarsApi {
        // The declared return type is CarsApi, so callers must ask for CarsApi, not CarRepository.
        return CarRepository(
            api = scope.get(),
            gson = scope.get()
        )
    }
}
