package carsharing.anytime.koin

import app.repository.AttachmentApi
import app.repository.ProfileApi
import app.repository.ServiceClient
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.presentation.chat.ChatViewModel
import carsharing.anytime.utils.ActivityHelper

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import ru.belnolor.analytics.Analytics

internal object ChatViewModelDefinition : Function2<Scope, DefinitionParameters, ChatViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ChatViewModel {
        // Every dependency is looked up by type with no qualifier, so each of these six types
        // needs an unqualified binding in scope, or get throws.
        return ChatViewModel(
                chatRepository = scope.get(AttachmentApi::class, null, null),
                profileRepository = scope.get(ProfileApi::class, null, null),
                messageRepository = scope.get(ServiceClient::class, null, null),
                analyticsEvents = scope.get(AnalyticEvents::class, null, null),
                analytics = scope.get(Analytics::class, null, null),
                userSession = scope.get(ActivityHelper::class, null, null)
        )
    }
}
