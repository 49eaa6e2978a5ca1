/*
 * Koin definition that builds an OpenCarApi and takes its api dependency from the scope by type.
 */
package carsharing.anytime.koin

import app.repository.OpenCarApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object OpenCarApiDefinition : (Scope, DefinitionParameters) -> OpenCarApi {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): OpenCarApi {
        // The lookup type comes from the api constructor parameter; the definition parameters are
        // not used.
        return OpenCarApi(
            api = scope.get()
        )
    }
}
