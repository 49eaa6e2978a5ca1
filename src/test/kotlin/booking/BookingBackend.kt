package booking

import carsharing.anytime.datasource.AuthInterceptor
import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.RegionsApi
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.koin.apiUrl
import carsharing.anytime.standIn
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.core.context.GlobalContext

/**
 * The test's backend stand-in reached through the app's Koin (its CarSharingApi, RegionsApi and
 * Gson, base URLs from anytime.api.url); Rx work runs in place so LiveData values are there when a
 * call returns.
 */
class BookingBackend {
    private val http = OkHttpClient.Builder().addInterceptor(AuthInterceptor(TokenHolder)).build()
    lateinit var gson: Gson
    lateinit var api: CarSharingApi
    lateinit var regions: RegionsApi

    fun start() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        val koin = GlobalContext.get()
        gson = koin.get()
        api = koin.get()
        regions = koin.get()
    }

    fun stop() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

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
