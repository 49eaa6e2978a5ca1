/*
 * Koin definition that builds a GeoZoneApi and takes its api dependency from the scope by type.
 */
package carsharing.anytime.koin

import app.repository.GeoZoneApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object GeoZoneApiDefinition : (Scope, DefinitionParameters) -> GeoZoneApi {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): GeoZoneApi {
        // The lookup type comes from the api constructor parameter; the definition parameters are
        // not used.
        return GeoZoneApi(
            api = scope.get()
        )
    }
}
