/*
 * Koin definition that builds a ParkingZoneApi and takes its api dependency from the scope by
 * type.
 */
package carsharing.anytime.koin

import app.repository.ParkingZoneApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ParkingZoneApiDefinition : (Scope, DefinitionParameters) -> ParkingZoneApi {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ParkingZoneApi {
        // The lookup type comes from the api constructor parameter; the definition parameters are
        // not used.
        return ParkingZoneApi(
            api = scope.get()
        )
    }
}
