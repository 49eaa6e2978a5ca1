package carsharing.anytime.koin

import ru.belnolor.core.domain.ResourceManager as ResourceProvider

import app.repository.AuthorizedApiClient

import carsharing.anytime.presentation.app.FeedbackViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FeedbackViewModelDefinition : Function2<Scope, DefinitionParameters, FeedbackViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): FeedbackViewModel {
        // repository takes the AuthorizedApiClient binding; both types must be bound without a
        // qualifier, or get throws.
        return FeedbackViewModel(
                repository = p1.get(AuthorizedApiClient::class, null, null),
                resourceProvider = p1.get(ResourceProvider::class, null, null)
        )
    }
}
