/*
 * Koin definition creating a Retrofit-backed RegionsApi from the scope's default OkHttpClient and
 * shared Gson, with Gson conversion and RxJava2 call adaptation.
 */
package carsharing.anytime.koin

import carsharing.anytime.datasource.RegionsApi
import retrofit2.converter.gson.GsonConverterFactory
import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

internal object RegionsApiDefinition : (Scope, DefinitionParameters) -> RegionsApi {

    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): RegionsApi {
        // The named qualifier selects the client registered as default rather than any unqualified
        // one.
        val httpClient: OkHttpClient = scope.get(named("default"))
        val gson: Gson = scope.get()
        // The RxJava2 adapter lets RegionsApi methods return Rx types such as Single or
        // Observable.
        val retrofit = Retrofit.Builder()
            .baseUrl(apiUrl("https://api.carsharing.example/api/v3/"))
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        return retrofit.create(RegionsApi::class.java)
    }

}
