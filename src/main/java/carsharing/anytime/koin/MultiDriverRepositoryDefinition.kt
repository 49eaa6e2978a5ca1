/*
 * Koin definition that builds a MultiDriverRepository from an api, a Gson instance and an auth
 * handler, all taken from the scope.
 */
package carsharing.anytime.koin

import app.repository.MultiDriverRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object MultiDriverRepositoryDefinition: (Scope, DefinitionParameters) -> MultiDriverRepository {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MultiDriverRepository {
        // Each dependency is looked up by its constructor parameter's type, so all three types
        // need definitions or creation fails.
        return MultiDriverRepository(
            api = scope.get(),
            gson = scope.get(),
            authHandler = scope.get()
        )
    }
}
