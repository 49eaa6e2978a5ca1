package carsharing.anytime.koin

import app.repository.ProfileApi

import bankcards.BankCardsViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BankCardsViewModelDefinition : Function2<Scope, DefinitionParameters, BankCardsViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BankCardsViewModel {
        // Depends only on ProfileApi, resolved without a qualifier; parameters plays no part.
        return BankCardsViewModel(
                api = scope.get(ProfileApi::class, null, null)
        )
    }
}
