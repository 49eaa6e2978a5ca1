package booking

import backend.BackendStandIn
import carsharing.anytime.datasource.AuthInterceptor
import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.DateTimeTypeConverter
import carsharing.anytime.datasource.FromToTypeConverter
import carsharing.anytime.datasource.GeoJsonDeserializer
import carsharing.anytime.datasource.RegionsApi
import carsharing.anytime.datasource.entities.FromTo
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.zone.GeoJson
import carsharing.anytime.koin.apiUrl
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.joda.time.DateTime
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The backend stand-in on a free loopback port, reached through the base URLs the app's Koin
 * definitions name (system property anytime.api.url), with the app's AuthInterceptor and Gson
 * type adapters; Rx work runs in place so LiveData values are there when a call returns.
 */
class BookingBackend {
    private val standIn = BackendStandIn()
    private val http = OkHttpClient.Builder().addInterceptor(AuthInterceptor(TokenHolder)).build()
    val gson = GsonBuilder()
        .registerTypeAdapter(DateTime::class.java, DateTimeTypeConverter())
        .registerTypeAdapter(FromTo::class.java, FromToTypeConverter())
        .registerTypeAdapter(GeoJson::class.java, GeoJsonDeserializer())
        .create()
    lateinit var api: CarSharingApi
    lateinit var regions: RegionsApi

    fun start() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        System.setProperty("anytime.api.url", standIn.start())
        api = retrofit("https://api.rental-service.example/api/v2/").create(CarSharingApi::class.java)
        regions = retrofit("https://api.carsharing.example/api/v3/").create(RegionsApi::class.java)
    }

    fun stop() {
        standIn.stop()
        System.clearProperty("anytime.api.url")
        TokenHolder.token = ""
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    private fun retrofit(codeUrl: String) = Retrofit.Builder()
        .baseUrl(apiUrl(codeUrl))
        .client(http)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /** Signs the phone in by its SMS code and keeps the token where the app keeps it. */
    fun signIn(phone: String) {
        post("auth/sendVerificationCode", "phone" to phone, "mobileAppId" to "1.31.2")
        val answer = post("auth/verifyCode", "phone" to phone, "verificationCode" to standIn.sentCode(phone)!!)
        TokenHolder.token = answer.getAsJsonObject("authToken").get("accessToken").asString
    }

    fun get(path: String): JsonObject = call(Request.Builder().url(apiUrl("https://api.rental-service.example/api/v2/") + path))

    private fun post(path: String, vararg form: Pair<String, String>): JsonObject = call(
        Request.Builder().url(apiUrl("https://api.rental-service.example/api/v2/") + path)
            .post(FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build())
    )

    private fun call(request: Request.Builder): JsonObject =
        http.newCall(request.build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
}
