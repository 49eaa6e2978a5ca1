package carsharing.anytime.koin

import ru.belnolor.core.domain.ResourceManager as ResourceProvider

import app.repository.OpenCarApi

import carsharing.anytime.presentation.key.CarControlViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CarControlViewModelDefinition : Function2<Scope, DefinitionParameters, CarControlViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): CarControlViewModel {
        // Both dependencies resolve unqualified from p1; a missing OpenCarApi or ResourceProvider
        // binding makes get throw when this view model is created.
        return CarControlViewModel(
                api = p1.get(OpenCarApi::class, null, null),
                stringResources = p1.get(ResourceProvider::class, null, null)
        )
    }
}
