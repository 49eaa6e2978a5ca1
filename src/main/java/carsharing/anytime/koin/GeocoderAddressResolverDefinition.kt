/*
 * Koin definition that wraps a geocoder taken from the scope in a GeocoderAddressResolver and
 * hands it out as an AddressResolver.
 */
package carsharing.anytime.koin

import app.repository.AddressResolver
import app.repository.GeocoderAddressResolver
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object GeocoderAddressResolverDefinition: (Scope, DefinitionParameters) -> AddressResolver {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AddressResolver {
        // Callers must ask for AddressResolver, because that is the type this definition is
        // declared under.
        return GeocoderAddressResolver(
            geocoder = scope.get()
        )
    }
}
