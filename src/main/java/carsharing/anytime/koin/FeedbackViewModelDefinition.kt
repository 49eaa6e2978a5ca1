package carsharing.anytime.koin

import ru.belnolor.core.domain.ResourceManager as ResourceProvider

import app.repository.AuthorizedApiClient

import carsharing.anytime.presentation.app.FeedbackViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FeedbackViewModelDefinition : Function2<Scope, DefinitionParameters, FeedbackViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FeedbackViewModel {
        // repository takes the AuthorizedApiClient binding; both types must be bound without a
        // qualifier, or get throws.
        return FeedbackViewModel(
                repository = scope.get(AuthorizedApiClient::class, null, null),
                resourceProvider = scope.get(ResourceProvider::class, null, null)
        )
    }
}
