/*
 * Koin module that wires the liveness and KYC verification chain. A Retrofit-built LivenessApi
 * feeds LivenessRepositoryImpl, which feeds LivenessInteractorImpl. UserVerifierImpl then combines
 * a permissions repo, an activity-bound DeliLivenessProvider, that interactor and the schedulers.
 * Every binding except SchedulersProvider is a factory, so each resolution builds a new object.
 * Anyone resolving UserVerifier must pass a FragmentActivity as the Koin parameter.
 */
package carsharing.anytime.presentation.delivered

import app.repository.LivenessRepositoryImpl
import app.repository.PermissionsRepoImpl
import carsharing.anytime.datasource.LivenessApi
import com.google.gson.Gson
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import ru.belnolor.core.domain.PermissionsRepo
import ru.belnolor.core.domain.SchedulersProvider
import ru.belnolor.core.domain.SchedulersProviderImpl
import carsharing.anytime.koin.apiUrl
import ru.belnolor.kyc.data.interactor.LivenessInteractorImpl
import ru.belnolor.kyc.data.interactor.UserVerifierImpl
import ru.belnolor.kyc.domain.interactor.LivenessInteractor
import ru.belnolor.kyc.domain.interactor.UserVerifier
import ru.belnolor.kyc.domain.repo.LivenessRepo
import ru.belnolor.liveness.DeliLivenessProvider
import ru.belnolor.rxpermission.DeliRxPermission
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import androidx.fragment.app.FragmentActivity

val carInspectionModule = module {

    // Builds a whole Retrofit instance on every resolution. Resolution fails unless Koin holds an
    // OkHttpClient under qualifier "default" and a Gson. Bodies go through that Gson, and the
    // RxJava2 adapter lets LivenessApi methods return Rx types.
    factory {
        val client = get<OkHttpClient>(named("default"))
        val gson = get<Gson>()
        Retrofit.Builder()
            .baseUrl(apiUrl("https://api.carsharing.example/api/v2/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(LivenessApi::class.java)
    }

    factory<LivenessRepo> {
        LivenessRepositoryImpl(
            api = get()
        )
    }

    factory<LivenessInteractor> {
        LivenessInteractorImpl(
            livenessRepo = get()
        )
    }

    // The activity is captured in a lambda, so the provider reaches it through parent. Resolving
    // this binding without an activity parameter fails.
    factory { (activity: FragmentActivity) ->
        DeliLivenessProvider(
            parent = { activity }
        )
    }

    // The only single here: every consumer, including UserVerifierImpl, shares one instance.
    single<SchedulersProvider> { SchedulersProviderImpl() }

    // UserVerifier
    factory<PermissionsRepo> { PermissionsRepoImpl(DeliRxPermission.getInstance(androidApplication())) }

    // Passes its own activity parameter on to the DeliLivenessProvider factory through
    // parametersOf.
    factory<UserVerifier> { (activity: FragmentActivity) ->
        UserVerifierImpl(
            permissionsRepo = get(),
            deliLivenessProvider = get { parametersOf(activity) },
            livenessInteractor = get(),
            schedulers = get()
        )
    }
}
