/*
 * Holds the Koin definitions as top-level lambdas that run inside the Koin scope. Each bare get()
 * resolves whatever type the constructor it feeds expects at that position, and androidContext()
 * yields the context the Koin application was started with. Whether a definition acts as a single
 * or a factory is decided where it is registered, not here.
 */
package carsharing.anytime.koin

import android.location.Geocoder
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
import carsharing.anytime.datasource.AuthInterceptor
import carsharing.anytime.datasource.TokenProvider
import carsharing.anytime.datasource.entities.TokenHolder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition

/**
 * The definitions that AppModuleDefinition.kt names and that no *Definition object holds: the
 * bindings that appModuleKt writes inline, each as a named definition.
 */
internal val defaultClientDefinition: Definition<OkHttpClient> = { createOkHttpClient(androidContext(), get()) }
/**
 * No instance is constructed here: the definition hands out TokenHolder as it stands, so
 * AuthInterceptor and anything else asking for TokenProvider reach the same holder.
 */
internal val tokenProviderDefinition: Definition<TokenProvider> = { TokenHolder }
/**
 * The bare get() takes its type from AuthInterceptor's constructor parameter, which resolves here
 * to the TokenProvider binding above.
 */
internal val okHttpComponentDefinition: Definition<Interceptor> = { AuthInterceptor(get()) }
internal val geocoderDefinition: Definition<Geocoder> = { Geocoder(androidContext()) }
/**
 * The 'Z' is a quoted literal rather than a zone field, so withZoneUTC is what makes printed and
 * parsed times really UTC; without it, local time would carry a Z suffix.
 */
internal val dateTimeFormatterDefinition: Definition<DateTimeFormatter> = { DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC() }
internal val keyActiveStoreDefinition: Definition<KeyActiveStore> = { KeyActiveStore(get()) }
/**
 * The four get() calls are typed by AuthRemoteSource's constructor parameters in order, so
 * reordering that constructor changes which bindings are resolved.
 */
internal val authRemoteSourceDefinition: Definition<AuthRemoteSource> = { AuthRemoteSource(get(), get(), get(), get()) }
internal val bonusesApiDefinition: Definition<BonusesApi> = { BonusesApi(get()) }
internal val orderApiDefinition: Definition<OrderApi> = { OrderApi(get()) }
internal val authorizedApiClientDefinition: Definition<AuthorizedApiClient> = { AuthorizedApiClient(get()) }
internal val currentOrdersApiDefinition: Definition<CurrentOrdersApi> = { CurrentOrdersApi(get()) }
internal val documentApiDefinition: Definition<DocumentApi> = { DocumentApi(get()) }
internal val attachmentApiDefinition: Definition<AttachmentApi> = { AttachmentApi(get()) }
/**
 * ProfileApi resolves two dependencies, each typed by its constructor parameter.
 */
internal val profileApiDefinition: Definition<ProfileApi> = { ProfileApi(get(), get()) }
internal val routeApiDefinition: Definition<RouteApi> = { RouteApi(get()) }
internal val appInfoApiDefinition: Definition<AppInfoApi> = { AppInfoApi(get()) }
internal val rentApiDefinition: Definition<RentApi> = { RentApi(get()) }

/**
 * The app's version name, as the manifest's package info gives it.
 */
internal val appVersionDefinition: Definition<String> = {
    androidContext().packageManager.getPackageInfo(androidContext().packageName, 0).versionName
}
