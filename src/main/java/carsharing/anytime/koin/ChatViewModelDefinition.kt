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
    override fun invoke(p1: Scope, p2: DefinitionParameters): ChatViewModel {
        // Every dependency is looked up by type with no qualifier, so each of these six types
        // needs an unqualified binding in p1, or get throws.
        return ChatViewModel(
                chatRepository = p1.get(AttachmentApi::class, null, null),
                profileRepository = p1.get(ProfileApi::class, null, null),
                messageRepository = p1.get(ServiceClient::class, null, null),
                analyticsEvents = p1.get(AnalyticEvents::class, null, null),
                analytics = p1.get(Analytics::class, null, null),
                userSession = p1.get(ActivityHelper::class, null, null)
        )
    }
}
