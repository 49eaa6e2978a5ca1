/*
 * Builds a PlaceViewModel from four dependencies fetched by type from the Koin scope, with no
 * qualifiers and no use of the passed parameters.
 */
package carsharing.anytime.koin

import ru.belnolor.core.domain.ResourceManager as ResourceProvider

import app.repository.GeoZoneApi
import app.repository.MultiDriverRepository
import app.repository.OrderApi

import carsharing.anytime.presentation.booking.places.vm.PlaceViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PlaceViewModelDefinition : Function2<Scope, DefinitionParameters, PlaceViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PlaceViewModel {
        // carRepository takes the MultiDriverRepository binding and parkingRepository the
        // GeoZoneApi one; get throws if either type is unbound.
        return PlaceViewModel(
                parkingRepository = scope.get(GeoZoneApi::class, null, null),
                bookingRepository = scope.get(OrderApi::class, null, null),
                resources = scope.get(ResourceProvider::class, null, null),
                carRepository = scope.get(MultiDriverRepository::class, null, null)
        )
    }
}
