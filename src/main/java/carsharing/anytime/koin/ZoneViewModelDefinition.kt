/*
 * Koin definition for ZoneViewModel. Each invoke builds a fresh view model from the scope, and
 * because it reads no parameters, callers resolve it without passing parametersOf.
 */
package carsharing.anytime.koin

import app.repository.GeoZoneApi

import carsharing.anytime.presentation.zone_area.ZoneViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ZoneViewModelDefinition : Function2<Scope, DefinitionParameters, ZoneViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ZoneViewModel {
        // Takes the unqualified GeoZoneApi binding, the same type PlaceViewModel's definition
        // resolves.
        return ZoneViewModel(
                repository = scope.get(GeoZoneApi::class, null, null)
        )
    }
}
