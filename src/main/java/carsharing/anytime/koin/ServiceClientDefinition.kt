/*
 * Koin definition that builds a ServiceClient and passes its single constructor argument by
 * position.
 */
package carsharing.anytime.koin

import app.repository.ServiceClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ServiceClientDefinition: (Scope, DefinitionParameters) -> ServiceClient {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ServiceClient {
        // The lookup type for scope.get() comes from the type of that first constructor parameter.
        return ServiceClient(scope.get())
    }
}
