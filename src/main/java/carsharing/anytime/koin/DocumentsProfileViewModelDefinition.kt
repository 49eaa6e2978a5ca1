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
 * The eight dependencies must all have unqualified bindings in p1; apiClient takes the
 * AuthorizedApiClient type.
 */
internal object DocumentsProfileViewModelDefinition : Function2<Scope, DefinitionParameters, AccountViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): AccountViewModel {
        // Gson is resolved unqualified, like the converter Gson in the Retrofit definitions, so
        // both follow the same binding.
        return AccountViewModel(
                orderRepository = p1.get(AuthorizedApiClient::class, null, null),
                userRepository = p1.get(AttachmentApi::class, null, null),
                carServiceRepository = p1.get(CarServiceApi::class, null, null),
                resources = p1.get(ResourceProvider::class, null, null),
                sessionStorage = p1.get(ActivityHelper::class, null, null),
                gson = p1.get(Gson::class, null, null),
                analytics = p1.get(Analytics::class, null, null),
                analyticsEvents = p1.get(AnalyticEvents::class, null, null)
        )
    }
}
