/*
 * Koin definition that builds a DeliveryRepositoryImpl on an api taken from the scope and hands it
 * out as a DeliveryRepository.
 */
package carsharing.anytime.koin

import app.repository.DeliveryRepository
import app.repository.DeliveryRepositoryImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object DeliveryRepositoryDefinition: (Scope, DefinitionParameters) -> DeliveryRepository {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DeliveryRepository {
        // Because the return type is DeliveryRepository, callers must ask for that type; a lookup
        // for the Impl type would find nothing here.
        return DeliveryRepositoryImpl(
            api = scope.get()
        )
    }
}
