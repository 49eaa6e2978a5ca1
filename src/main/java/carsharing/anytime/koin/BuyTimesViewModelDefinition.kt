package carsharing.anytime.koin

import app.repository.BonusesApi

import carsharing.anytime.presentation.replenishment.BuyTimesViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BuyTimesViewModelDefinition : Function2<Scope, DefinitionParameters, BuyTimesViewModel> {
    /**
     * Needs only an unqualified BonusesApi binding; nothing is read from p2.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): BuyTimesViewModel {
        return BuyTimesViewModel(
                repository = p1.get(BonusesApi::class, null, null)
        )
    }
}
