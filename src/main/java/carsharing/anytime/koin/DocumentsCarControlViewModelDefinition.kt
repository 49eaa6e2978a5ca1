package carsharing.anytime.koin

import ru.belnolor.core.domain.ResourceManager as ResourceProvider

import app.liveness2.CarControlViewModel as CarOpeningViewModel
import app.repository.OpenCarApi

import carsharing.anytime.analytics.AnalyticEvents

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import ru.belnolor.analytics.Analytics

internal object DocumentsCarControlViewModelDefinition : Function2<Scope, DefinitionParameters, CarOpeningViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CarOpeningViewModel {
        // Takes both Analytics and AnalyticEvents unqualified, as the chat and account definitions
        // do; all four types need bindings in scope.
        return CarOpeningViewModel(
                repository = scope.get(OpenCarApi::class, null, null),
                resources = scope.get(ResourceProvider::class, null, null),
                analytics = scope.get(Analytics::class, null, null),
                analyticsEvents = scope.get(AnalyticEvents::class, null, null)
        )
    }
}
