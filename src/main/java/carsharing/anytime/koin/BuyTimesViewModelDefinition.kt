/*
 * Koin definition for BuyTimesViewModel. As a Function2 over Scope and DefinitionParameters, it
 * fits wherever Koin expects a definition lambda. Each call builds a new view model around the
 * resolved repository.
 */
package carsharing.anytime.koin

import app.repository.BonusesApi

import carsharing.anytime.presentation.replenishment.BuyTimesViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BuyTimesViewModelDefinition : Function2<Scope, DefinitionParameters, BuyTimesViewModel> {
    /**
     * Needs only an unqualified BonusesApi binding; nothing is read from parameters.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BuyTimesViewModel {
        return BuyTimesViewModel(
                repository = scope.get(BonusesApi::class, null, null)
        )
    }
}
