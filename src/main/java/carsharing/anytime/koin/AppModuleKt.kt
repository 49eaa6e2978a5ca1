/*
 * Sets up the app's dependency graph with Koin: one shared OkHttpClient, a token provider, a
 * geocoder, a date formatter and the API and repository singletons built on them. Each request on
 * the shared client passes through its interceptors in the order they are added: Chuck, body
 * logging, session clearing on 401, the connectivity check, then the injected auth interceptor.
 * createGson builds a Gson with the app's custom adapters, and createLoggingOkHttpClient builds a
 * plain client that only logs.
 */
package carsharing.anytime.koin

import android.content.Context
import android.location.Geocoder
import android.net.ConnectivityManager
import android.net.NetworkInfo
import carsharing.anytime.datasource.AuthInterceptor
import carsharing.anytime.datasource.DateTimeTypeConverter
import carsharing.anytime.datasource.FromToTypeConverter
import carsharing.anytime.datasource.GeoJsonDeserializer
import carsharing.anytime.datasource.TokenProvider
import carsharing.anytime.datasource.entities.FromTo
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.carServiceAdapterFactory
import carsharing.anytime.datasource.entities.serviceItemAdapterFactory
import carsharing.anytime.datasource.entities.zone.GeoJson
import carsharing.anytime.datasource.exception.NoConnectivityException
import carsharing.anytime.ext.getUserAgent
import carsharing.anytime.presentation.chat.dto.ActionType
import carsharing.anytime.presentation.chat.dto.ActionTypeConverter
import carsharing.anytime.presentation.chat.dto.ChatRecordType
import carsharing.anytime.presentation.chat.dto.ChatRecordTypeConverter
import carsharing.anytime.utils.ActivityHelper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.readystatesoftware.chuck.ChuckInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import presenter.ActiveOrdersPresenter
import app.repository.AppInfoApi
import app.repository.AttachmentApi
import app.repository.AuthRemoteSource
import app.repository.AuthorizedApiClient
import app.repository.BonusesApi
import app.repository.CurrentOrdersApi
import app.repository.DocumentApi
import app.repository.KeyActiveStore
import app.repository.OrderApi
import app.repository.ProfileApi
import app.repository.RentApi
import app.repository.RouteApi
import java.util.concurrent.TimeUnit

val appModuleKt: Module = module {
    single { getUserAgent(androidContext()) }

    // The get() here resolves to the Interceptor single below, which is AuthInterceptor, so that
    // interceptor sits last in the client's chain.
    single { createOkHttpClient(androidContext(), get()) }

    // The cast registers the TokenHolder object under the TokenProvider type, so any get() that
    // asks for a TokenProvider receives this same object.
    single { TokenHolder as TokenProvider }

    single<Interceptor> { AuthInterceptor(get()) }

    single { Geocoder(androidContext()) }

    // The quoted 'Z' is matched as a literal character, not parsed as a zone offset, so the
    // formatter reads the text without taking a zone from it.
    single { DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") }
    single { KeyActiveStore(get()) }

    single { AuthRemoteSource(get(), get(), get(), get()) }

    single { BonusesApi(get()) }

    single { OrderApi(get()) }
    single { AuthorizedApiClient(get()) }

    single { CurrentOrdersApi(get()) }
    single { DocumentApi(get()) }
    single { AttachmentApi(get()) }
    single { ProfileApi(get(), get()) }
    single { RouteApi(get()) }
    single { AppInfoApi(get()) }
    single { RentApi(get()) }
}

// Fails requests with NoConnectivityException while the device has no connected network
private fun createConnectivityInterceptor(context: Context): Interceptor {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // Checked on each request so that a change in connectivity is seen
            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            // activeNetworkInfo is null when there is no active network, and a network that exists
            // but is not connected also counts as offline.
            val isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected
            if (!isConnected) {
                // Thrown before chain.proceed, so no request leaves the device while offline.
                throw NoConnectivityException()
            }
            return chain.proceed(chain.request())
        }
    }
}

/**
 * For the listed types Gson uses these registered converters and factories instead of its
 * reflection-based mapping.
 */
fun createGson(): Gson = GsonBuilder()
    .registerTypeAdapterFactory(carServiceAdapterFactory)
    .registerTypeAdapterFactory(serviceItemAdapterFactory)
    .registerTypeAdapter(DateTime::class.java, DateTimeTypeConverter())
    .registerTypeAdapter(FromTo::class.java, FromToTypeConverter())
    .registerTypeAdapter(GeoJson::class.java, GeoJsonDeserializer())
    .registerTypeAdapter(ActionType::class.java, ActionTypeConverter())
    .registerTypeAdapter(ChatRecordType::class.java, ChatRecordTypeConverter())
    .create()

/**
 * Chuck and the logger wrap every interceptor after them, so they also see the 401 handling and
 * any NoConnectivityException. The 401 check runs only after the connectivity and auth
 * interceptors have returned a response.
 */
fun createOkHttpClient(context: Context, authInterceptor: Interceptor): OkHttpClient {
    val interceptor = HttpLoggingInterceptor()
    // BODY level logs full request and response bodies along with their headers.
    interceptor.level = HttpLoggingInterceptor.Level.BODY
    val unit = TimeUnit.SECONDS
    return OkHttpClient.Builder()
        .connectTimeout(100L, unit)
        .readTimeout(100L, unit)
        .writeTimeout(100L, unit)
        .addInterceptor(ChuckInterceptor(context))
        .addInterceptor(interceptor)
        .addInterceptor(createUnauthorizedInterceptor(context))
        .addInterceptor(createConnectivityInterceptor(context))
        .addInterceptor(authInterceptor)
        .build()
}

/**
 * Uses the same 100-second timeouts and body logging but none of the Chuck, auth, connectivity or
 * 401 interceptors.
 */
fun createLoggingOkHttpClient(): OkHttpClient {
    val interceptor = HttpLoggingInterceptor()
    interceptor.level = HttpLoggingInterceptor.Level.BODY
    val unit = TimeUnit.SECONDS
    return OkHttpClient.Builder()
        .connectTimeout(100L, unit)
        .readTimeout(100L, unit)
        .writeTimeout(100L, unit)
        .addInterceptor(interceptor)
        .build()
}

// On a 401 response while a token is saved, the stored session is cleared
private fun createUnauthorizedInterceptor(context: Context): Interceptor = object : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The request proceeds first, and the session check looks only at the response that comes
        // back.
        val response = chain.proceed(chain.request())
        val activityHelper = ActivityHelper(context)
        // The non-empty token check means a 401 received while no one is signed in leaves stored
        // state untouched.
        if (response.code == 401 && activityHelper.token.isNotEmpty()) {
            ActiveOrdersPresenter().clear(context)
            activityHelper.token = ""
            activityHelper.user = null
            // The saved token, the user and the in-memory TokenHolder token are all cleared, yet
            // the 401 response still goes back to the caller unchanged.
            TokenHolder.token = ""
        }
        return response
    }
}
