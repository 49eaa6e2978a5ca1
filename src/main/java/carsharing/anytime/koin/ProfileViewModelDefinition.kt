/*
 * Builds the presentation ProfileViewModel from nine scope lookups. Eight are unqualified lookups
 * by type, and one is a String bound under the name "appVersion". The definition parameters are
 * not read, so nothing per call reaches the view model.
 */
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
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProfileViewModel {
        // tokenStorage receives the ActivityHelper binding and appUpdateRepository the
        // AuthRemoteSource one. appVersion is the only qualified lookup: get must match both
        // String and the name, so a String bound without that name does not satisfy it and
        // creation throws.
        return ProfileViewModel(
                documentRepository = scope.get(DocumentApi::class, null, null),
                userRepository = scope.get(ProfileApi::class, null, null),
                tokenStorage = scope.get(ActivityHelper::class, null, null),
                resources = scope.get(ResourceProvider::class, null, null),
                mindboxInteractor = scope.get(MindboxInteractor::class, null, null),
                pushParser = scope.get(PushNotificationParser::class, null, null),
                signingRepository = scope.get(MultiDriverRepository::class, null, null),
                appUpdateRepository = scope.get(AuthRemoteSource::class, null, null),
                appVersion = scope.get(String::class, named("appVersion"), null)
        )
    }
}
