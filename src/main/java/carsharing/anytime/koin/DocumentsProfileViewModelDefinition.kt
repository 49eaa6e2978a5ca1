/*
 * Koin definition that builds an AccountViewModel only from scope lookups; the
 * DefinitionParameters argument is never read, so values passed at injection are dropped.
 */
package carsharing.anytime.koin

import ru.belnolor.core.domain.ResourceManager as ResourceProvider

import app.liveness2.ProfileViewModel as AccountViewModel
import app.repository.AuthorizedApiClient
import app.repository.AttachmentApi
import app.repository.CarServiceApi

import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.utils.ActivityHelper

import com.google.gson.Gson

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import ru.belnolor.analytics.Analytics

/**
 * The eight dependencies must all have unqualified bindings in scope; apiClient takes the
 * AuthorizedApiClient type.
 */
internal object DocumentsProfileViewModelDefinition : Function2<Scope, DefinitionParameters, AccountViewModel> {
    /**
     * Each get resolves by class with no qualifier and no parameters; a missing binding makes get
     * throw, and no view model is created.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AccountViewModel {
        // Roles are matched by the class passed to get, not by the argument name: orderRepository
        // receives the AuthorizedApiClient binding and userRepository the AttachmentApi one.
        return AccountViewModel(
                orderRepository = scope.get(AuthorizedApiClient::class, null, null),
                userRepository = scope.get(AttachmentApi::class, null, null),
                carServiceRepository = scope.get(CarServiceApi::class, null, null),
                resources = scope.get(ResourceProvider::class, null, null),
                sessionStorage = scope.get(ActivityHelper::class, null, null),
                gson = scope.get(Gson::class, null, null),
                analytics = scope.get(Analytics::class, null, null),
                analyticsEvents = scope.get(AnalyticEvents::class, null, null)
        )
    }
}
