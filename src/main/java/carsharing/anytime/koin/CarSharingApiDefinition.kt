/*
 * Builds the CarSharingApi Retrofit service on every invoke. The base URL is passed through
 * apiUrl. The OkHttpClient qualified "default" is passed through apiUrlClient. Response bodies are
 * converted with the scope's unqualified Gson, and calls are adapted to RxJava2 types.
 */
package carsharing.anytime.koin

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import carsharing.anytime.datasource.CarSharingApi

import com.google.gson.Gson

import retrofit2.converter.gson.GsonConverterFactory

import okhttp3.OkHttpClient

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

import retrofit2.Retrofit

internal object CarSharingApiDefinition : Function2<Scope, DefinitionParameters, CarSharingApi> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CarSharingApi {
        // Retrofit's baseUrl rejects a URL whose path does not end in a slash, so whatever apiUrl
        // returns must keep the trailing slash.
        return Retrofit.Builder()
                .baseUrl(apiUrl("https://api.rental-service.example/api/v2/"))
                .client(apiUrlClient(scope.get(OkHttpClient::class, named("default"), null)))
                .addConverterFactory(GsonConverterFactory.create(scope.get(Gson::class, null, null)))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create<CarSharingApi>(CarSharingApi::class.java)
    }
}
