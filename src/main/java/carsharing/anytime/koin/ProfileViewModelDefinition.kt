package carsharing.anytime.koin

import ru.belnolor.core.domain.ResourceManager as ResourceProvider

import app.repository.AuthRemoteSource
import app.repository.DocumentApi
import app.repository.MultiDriverRepository
import app.repository.ProfileApi

import carsharing.anytime.utils.ActivityHelper

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

import presentation.profile.ProfileViewModel

import ru.belnolor.deli_mindbox.domain.parser.PushNotificationParser
import ru.belnolor.deli_mindbox_api.domain.interactor.MindboxInteractor

internal object ProfileViewModelDefinition : Function2<Scope, DefinitionParameters, ProfileViewModel> {
    /**
     * Builds ProfileViewModel from nine dependencies, including the MindboxInteractor and
     * PushNotificationParser bindings.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): ProfileViewModel {
        // appVersion is the only qualified lookup: a plain String type cannot tell this value
        // apart from other String bindings, so it must be bound under named("appVersion").
        return ProfileViewModel(
                documentRepository = p1.get(DocumentApi::class, null, null),
                userRepository = p1.get(ProfileApi::class, null, null),
                tokenStorage = p1.get(ActivityHelper::class, null, null),
                resources = p1.get(ResourceProvider::class, null, null),
                mindboxInteractor = p1.get(MindboxInteractor::class, null, null),
                pushParser = p1.get(PushNotificationParser::class, null, null),
                signingRepository = p1.get(MultiDriverRepository::class, null, null),
                appUpdateRepository = p1.get(AuthRemoteSource::class, null, null),
                appVersion = p1.get(String::class, named("appVersion"), null)
        )
    }
}
