package carsharing.anytime.koin

import ru.belnolor.core.domain.ResourceManager as ResourceProvider

import app.repository.OpenCarApi

import carsharing.anytime.presentation.key.CarControlViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CarControlViewModelDefinition : Function2<Scope, DefinitionParameters, CarControlViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CarControlViewModel {
        // Both dependencies resolve unqualified from scope; a missing OpenCarApi or ResourceProvider
        // binding makes get throw when this view model is created.
        return CarControlViewModel(
                api = scope.get(OpenCarApi::class, null, null),
                stringResources = scope.get(ResourceProvider::class, null, null)
        )
    }
}
