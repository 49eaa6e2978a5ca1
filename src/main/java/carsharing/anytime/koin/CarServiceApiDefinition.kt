/*
 * Koin definition that builds a CarServiceApi and takes its api dependency from the scope by type.
 */
package carsharing.anytime.koin

import app.repository.CarServiceApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CarServiceApiDefinition : (Scope, DefinitionParameters) -> CarServiceApi {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): CarServiceApi {
        // The lookup type comes from the api constructor parameter; the definition parameters are
        // not used.
        return CarServiceApi(
            api = scope.get()
        )
    }
}
