package carsharing.anytime.koin

import app.repository.ProfileApi

import bankcards.BankCardsViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BankCardsViewModelDefinition : Function2<Scope, DefinitionParameters, BankCardsViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): BankCardsViewModel {
        // Depends only on ProfileApi, resolved without a qualifier; p2 plays no part.
        return BankCardsViewModel(
                api = p1.get(ProfileApi::class, null, null)
        )
    }
}
