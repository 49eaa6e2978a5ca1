package carsharing.anytime.koin

import ru.belnolor.core.domain.ResourceManager as ResourceProvider

import app.liveness2.CarControlViewModel as CarOpeningViewModel
import app.repository.OpenCarApi

import carsharing.anytime.analytics.AnalyticEvents

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import ru.belnolor.analytics.Analytics

internal object DocumentsCarControlViewModelDefinition : Function2<Scope, DefinitionParameters, CarOpeningViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): CarOpeningViewModel {
        // Takes both Analytics and AnalyticEvents unqualified, as the chat and account definitions
        // do; all four types need bindings in p1.
        return CarOpeningViewModel(
                repository = p1.get(OpenCarApi::class, null, null),
                resources = p1.get(ResourceProvider::class, null, null),
                analytics = p1.get(Analytics::class, null, null),
                analyticsEvents = p1.get(AnalyticEvents::class, null, null)
        )
    }
}
