package carsharing.anytime.koin

import carsharing.anytime.presentation.booking.map.CarsMapRepository
import carsharing.anytime.presentation.booking.map.CarsMapRepositoryImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CarsMapRepositoryDefinition: (Scope, DefinitionParameters) -> CarsMapRepository {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CarsMapRepository {
        // All three dependencies resolve by declared parameter type; the name
        // deliveryApi plays no part in lookup.
        return CarsMapRepositoryImpl(
            carsApi = scope.get(),
            geocoder = scope.get(),
            deliveryApi = scope.get()
        )
    }
}
