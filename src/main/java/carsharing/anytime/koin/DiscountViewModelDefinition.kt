package carsharing.anytime.koin

import ru.belnolor.core.domain.ResourceManager as ResourceProvider

import app.repository.AppInfoApi

import carsharing.anytime.presentation.discount.DiscountViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DiscountViewModelDefinition : Function2<Scope, DefinitionParameters, DiscountViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): DiscountViewModel {
        // Resolves ResourceProvider and AppInfoApi unqualified from p1; nothing is read from the
        // call-site parameters in p2.
        return DiscountViewModel(
                resources = p1.get(ResourceProvider::class, null, null),
                serviceApi = p1.get(AppInfoApi::class, null, null)
        )
    }
}
