/*
 * Koin module that wires the Mindbox push and token components. Every binding is a factory, so
 * each get() builds a new instance. The preference-backed providers take SharedPreferences from
 * the graph, and MindboxApi is a Retrofit client. The parser, the token repo and the interactor
 * are resolved from these bindings and from others in the wider graph.
 */
package carsharing.anytime.datasource.mindbox

import carsharing.anytime.koin.apiUrl
import carsharing.anytime.koin.apiUrlClient
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import ru.belnolor.core.domain.Base64Encoder
import ru.belnolor.core.domain.DeliPreferencesManager
import ru.belnolor.core.domain.DeviceIdentificationProvider
import ru.belnolor.core.domain.DeviceSettingsManager
import ru.belnolor.deli_mindbox.data.api.MindboxApi
import ru.belnolor.deli_mindbox.data.interactor.MindboxInteractorImpl
import ru.belnolor.deli_mindbox.data.parser.MindboxMessageParser
import ru.belnolor.deli_mindbox.data.repo.TokenRepoImpl
import ru.belnolor.deli_mindbox.domain.entity.MindboxSettings
import ru.belnolor.deli_mindbox.domain.parser.PushNotificationParser
import ru.belnolor.deli_mindbox.domain.repo.MindboxCustomerInfoProvider
import ru.belnolor.deli_mindbox.domain.repo.TokenRepo
import ru.belnolor.deli_mindbox_api.domain.interactor.MindboxInteractor

val mindboxModule: Module = module {
    factory<DeviceIdentificationProvider> {
        DeviceIdentificationProviderImpl(
            preferences = get(),
        )
    }
    factory<DeviceSettingsManager> {
        DeviceSettingsManagerImpl()
    }
    factory<DeliPreferencesManager> {
        DeliPreferencesManagerImpl(
            preferences = get(),
        )
    }
    factory<Base64Encoder> {
        Base64EncoderImpl()
    }
    // Built from two fixed strings on each resolution and injected by type wherever
    // MindboxSettings is required.
    factory {
        MindboxSettings(
            "MINDBOX_ENDPOINT_PLACEHOLDER",
            "MINDBOX_SECRET_PLACEHOLDER",
        )
    }
    // Takes a Gson instance and the client qualified "plain" from the graph. The RxJava2 call
    // adapter lets MindboxApi methods return RxJava 2 types.
    factory<MindboxApi> {
        Retrofit.Builder()
            .baseUrl(apiUrl("https://api.mindbox.ru"))
            .client(apiUrlClient(get(named("plain"))))
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(get()))
            .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
            .build()
            .create(MindboxApi::class.java)
    }
    factory<PushNotificationParser> {
        MindboxMessageParser(
            get(),
        )
    }
    // The seven positional get() calls are resolved by the parameter types of TokenRepoImpl's
    // constructor, so each one needs a matching binding.
    factory<TokenRepo> {
        TokenRepoImpl(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            object : MindboxCustomerInfoProvider {
                // Only mobileAppId is sent as a customer id. deviceId is ignored, and a null
                // mobileAppId becomes an empty string.
                override fun provideCustomerIds(
                    deviceId: String?,
                    mobileAppId: String?,
                ) = mapOf(
                    "mobileAppId" to (mobileAppId.orEmpty()),
                )
            },
        )
    }
    // Both dependencies are resolved by type from this module or elsewhere in the graph.
    factory<MindboxInteractor> {
        MindboxInteractorImpl(
            get(),
            get(),
        )
    }
}
