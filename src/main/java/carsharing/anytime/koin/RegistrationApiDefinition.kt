/*
 * Builds the RegistrationApi Retrofit service with the same base URL handling, Gson converter and
 * RxJava2 adapter as CarSharingApiDefinition, but hands the "default" OkHttpClient to Retrofit
 * directly rather than through apiUrlClient.
 */
package carsharing.anytime.koin

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import carsharing.anytime.datasource.RegistrationApi

import com.google.gson.Gson

import retrofit2.converter.gson.GsonConverterFactory

import okhttp3.OkHttpClient

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

import retrofit2.Retrofit

internal object RegistrationApiDefinition : Function2<Scope, DefinitionParameters, RegistrationApi> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RegistrationApi {
        // A new Retrofit instance and service proxy are created on each invoke; the client's
        // settings apply unchanged, since it is not wrapped.
        return Retrofit.Builder()
                .baseUrl(apiUrl("https://api.rental-service.example/api/v2/"))
                .client(scope.get(OkHttpClient::class, named("default"), null))
                .addConverterFactory(GsonConverterFactory.create(scope.get(Gson::class, null, null)))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create<RegistrationApi>(RegistrationApi::class.java)
    }
}
