/*
 * Koin definition that builds DiscountViewModel. ResourceProvider is only an import alias of
 * ResourceManager, so the binding looked up is the ResourceManager one.
 */
package carsharing.anytime.koin

import ru.belnolor.core.domain.ResourceManager as ResourceProvider

import app.repository.AppInfoApi

import carsharing.anytime.presentation.discount.DiscountViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * As an object with no state, one shared instance serves every registration, and each invoke call
 * is independent of the others.
 */
internal object DiscountViewModelDefinition : Function2<Scope, DefinitionParameters, DiscountViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DiscountViewModel {
        // Resolves ResourceProvider and AppInfoApi unqualified from scope; nothing is read from the
        // call-site parameters.
        return DiscountViewModel(
                resources = scope.get(ResourceProvider::class, null, null),
                serviceApi = scope.get(AppInfoApi::class, null, null)
        )
    }
}
