package auth

import android.app.Application
import android.os.Looper
import backend.BackendStandIn
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.analytics.AnalyticsEvents
import carsharing.anytime.datasource.mindbox.mindboxModule
import carsharing.anytime.koin.ActivityHelperDefinition
import carsharing.anytime.koin.ActivityViewModelDefinition
import carsharing.anytime.koin.AppModuleDefinition46
import carsharing.anytime.koin.AppModuleDefinition5
import carsharing.anytime.koin.AppModuleDefinition6
import carsharing.anytime.koin.CaptchaViewModelDefinition
import carsharing.anytime.koin.CodeViewModelDefinition
import carsharing.anytime.koin.GsonDefinition
import carsharing.anytime.koin.LoginViewModelDefinition
import carsharing.anytime.koin.MultiDriverRepositoryDefinition
import carsharing.anytime.koin.OkHttpClientDefinition
import carsharing.anytime.koin.ResourceProviderDefinition
import carsharing.anytime.koin.ServiceClientDefinition
import carsharing.anytime.koin.SharedPreferencesDefinition
import carsharing.anytime.koin.appInfoApiDefinition
import carsharing.anytime.koin.attachmentApiDefinition
import carsharing.anytime.koin.authRemoteSourceDefinition
import carsharing.anytime.koin.defaultClientDefinition
import carsharing.anytime.koin.documentApiDefinition
import carsharing.anytime.koin.okHttpComponentDefinition
import carsharing.anytime.koin.profileApiDefinition
import carsharing.anytime.koin.tokenProviderDefinition
import carsharing.anytime.datasource.entities.TokenHolder
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import presentation.profile.ProfileViewModel
import ru.belnolor.analytics.Analytics
import ru.belnolor.analytics.LoggingAnalytics

/**
 * The backend stand-in on a loopback port, the app's base URLs pointed at it (anytime.api.url)
 * and Koin holding the app's own definitions that the sign-in and registration screens use.
 */
class SignInKoin(private val app: Application) {
    val backend = BackendStandIn()

    fun start() {
        System.setProperty("anytime.api.url", backend.start())
        startKoin {
            androidContext(app)
            modules(mindboxModule, module {
                // The app's AnalyticsModule needs Play services' manifest entry; events go to the log.
                single<Analytics> { LoggingAnalytics() }
                single<AnalyticEvents> { AnalyticsEvents(get()) }
                single(definition = GsonDefinition)
                single(definition = tokenProviderDefinition)
                single(definition = okHttpComponentDefinition)
                single(named("default"), definition = defaultClientDefinition)
                single(named("plain"), definition = OkHttpClientDefinition)
                factory(definition = AppModuleDefinition5)
                factory(definition = AppModuleDefinition6)
                factory(definition = ResourceProviderDefinition)
                factory(definition = SharedPreferencesDefinition)
                single(definition = ActivityHelperDefinition)
                factory(definition = authRemoteSourceDefinition)
                single(definition = MultiDriverRepositoryDefinition)
                factory(definition = profileApiDefinition)
                factory(definition = attachmentApiDefinition)
                factory(definition = documentApiDefinition)
                factory(definition = appInfoApiDefinition)
                factory(definition = ServiceClientDefinition)
                viewModel(definition = ActivityViewModelDefinition)
                viewModel(definition = LoginViewModelDefinition)
                viewModel(definition = CodeViewModelDefinition)
                viewModel(definition = CaptchaViewModelDefinition)
                viewModel(definition = AppModuleDefinition46)
                viewModel { ProfileViewModel(get(), get(), get(), get(), get(), get(), get(), get(), "1.0") }
            })
        }
    }

    fun stop() {
        stopKoin()
        backend.stop()
        System.clearProperty("anytime.api.url")
        TokenHolder.token = ""
    }

    /** Signs the stand-in's test user in by its own SMS code and returns the token. */
    fun signIn(phone: String = PHONE): String {
        val api = org.koin.core.context.GlobalContext.get().get<app.repository.AuthRemoteSource>()
        api.requestSmsCode(phone).blockingGet()
        val token = api.authorize(phone, backend.sentCode(phone)!!).blockingGet().body()!!.authToken!!.accessToken
        TokenHolder.token = token
        return token
    }

    companion object {
        const val PHONE = "79990000001"
    }
}

/** Runs the main looper (LiveData, observeOn main) until [done] holds, while network threads work. */
fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
