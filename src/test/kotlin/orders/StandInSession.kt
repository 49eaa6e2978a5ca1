package orders

import android.os.Looper
import backend.BackendStandIn
import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.koin.createGson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Proxy
import java.time.Instant

/**
 * The backend stand-in on a free loopback port with the seeded driver signed in: the app's base
 * URLs point at it (anytime.api.url) and TokenHolder holds the driver's token.
 */
class StandInSession {
    private val backend = BackendStandIn()
    val http = OkHttpClient()
    val gson = createGson()
    private val url = backend.start()
    private val api = "$url/api/v2/"
    private var token: String? = null
    val carSharing: CarSharingApi

    init {
        System.setProperty("anytime.api.url", url)
        carSharing = Retrofit.Builder().baseUrl(api).client(http)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(CarSharingApi::class.java)
        val phone = "79990000001"
        call("POST", "auth/sendVerificationCode", form = mapOf("phone" to phone, "mobileAppId" to "1.31.2"))
        token = call("POST", "auth/verifyCode", form = mapOf("phone" to phone, "verificationCode" to backend.sentCode(phone)!!))
            .getAsJsonObject("authToken").get("accessToken").asString
        TokenHolder.token = token!!
    }

    fun stop() {
        backend.stop()
        System.clearProperty("anytime.api.url")
        TokenHolder.token = ""
    }

    fun call(method: String, path: String, form: Map<String, String>? = null, json: String? = null): JsonObject {
        val body = form?.let { f -> FormBody.Builder().apply { f.forEach { (k, v) -> add(k, v) } }.build() }
            ?: json?.toRequestBody("application/json".toMediaType())
            ?: if (method == "GET") null else "".toRequestBody()
        val request = Request.Builder().url(api + path).method(method, body)
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
        http.newCall(request).execute().use { return JsonParser.parseString(it.body!!.string().ifEmpty { "{}" }).asJsonObject }
    }

    /** Books a car of model-1 for a day from [startIn] seconds on; a pickup is delivered at once. */
    fun book(deliveryType: String, startIn: Long): JsonObject {
        val start = Instant.now().plusSeconds(startIn)
        call("POST", "orders", json = """{"manufacturerId":"model-1","packageTemplateId":"pkg-day","deliveryType":"$deliveryType",
            "dropOffLocation":{"coordinate":{"latitude":55.75,"longitude":37.62}},
            "schedule":{"start":"$start","end":"${start.plusSeconds(86400)}"}}""")
        return order()
    }

    /** The driver's only active order as the backend now has it. */
    fun order(): JsonObject =
        call("GET", "users/me/state").getAsJsonObject("data").getAsJsonArray("orders").single().asJsonObject

    fun orderData(order: JsonObject): CurrentOrderData = gson.fromJson(order, CurrentOrderData::class.java)

    /** Runs the main looper until [done] holds (Rx answers arrive from the io threads). */
    fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    companion object {
        /** An implementation that does nothing and answers null (analytics, here). */
        fun <T> quiet(type: Class<T>): T =
            type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, _ -> null })

        fun <T> unused(type: Class<T>): T =
            type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, _ -> error("not used here") })
    }
}
