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
@Suppress("ClassName")
internal object AppModuleDefinition50 : Function2<Scope, DefinitionParameters, AccountViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): AccountViewModel {
        // Gson is resolved unqualified, like the converter Gson in the Retrofit definitions, so
        // both follow the same binding.
        return AccountViewModel(
                apiClient = p1.get(AuthorizedApiClient::class, null, null),
                attachmentApi = p1.get(AttachmentApi::class, null, null),
                carServiceApi = p1.get(CarServiceApi::class, null, null),
                resourceProvider = p1.get(ResourceProvider::class, null, null),
                activityHelper = p1.get(ActivityHelper::class, null, null),
                gson = p1.get(Gson::class, null, null),
                analytics = p1.get(Analytics::class, null, null),
                analyticEvents = p1.get(AnalyticEvents::class, null, null)
        )
    }
}
