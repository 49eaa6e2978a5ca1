package orders

import android.os.Looper
import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.standIn
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import java.time.Instant

/**
 * The test's backend stand-in with the seeded driver signed in (TokenHolder holds the driver's
 * token), and the app's Koin's Gson and CarSharingApi.
 */
class StandInSession {
    private val backend = standIn
    val http = OkHttpClient()
    val gson = GlobalContext.get().get<Gson>()
    private val api = backend.baseUrl + "/api/v2/"
    private var token: String? = null
    val carSharing = GlobalContext.get().get<CarSharingApi>()

    init {
        val phone = "79990000001"
        call("POST", "auth/sendVerificationCode", form = mapOf("phone" to phone, "mobileAppId" to "1.31.2"))
        token = call("POST", "auth/verifyCode", form = mapOf("phone" to phone, "verificationCode" to backend.sentCode(phone)!!))
            .getAsJsonObject("authToken").get("accessToken").asString
        TokenHolder.token = token!!
    }

    fun call(method: String, path: String, form: Map<String, String>? = null, json: String? = null): JsonObject {
        val body = form?.let { f -> FormBody.Builder().apply { f.forEach { (k, v) -> add(k, v) } }.build() }
            ?: json?.toRequestBody("application/json".toMediaType())
            ?: if (method == "GET") null else "".toRequestBody()
        val request = Request.Builder().url(api + path).method(method, body)
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
        http.newCall(request).execute().use { return JsonParser.parseString(it.body!!.string().ifEmpty { "{}" }).asJsonObject }
    }

    /** Books a car of model-1 in [pkg] for [days] from [startIn] seconds on; a pickup is delivered at once. */
    fun book(deliveryType: String, startIn: Long, pkg: String = "pkg-day", days: Long = 1): JsonObject {
        val start = Instant.now().plusSeconds(startIn)
        call("POST", "orders", json = """{"manufacturerId":"model-1","packageTemplateId":"$pkg","deliveryType":"$deliveryType",
            "dropOffLocation":{"coordinate":{"latitude":55.75,"longitude":37.62}},
            "schedule":{"start":"$start","end":"${start.plusSeconds(days * 86400)}"}}""")
        return order()
    }

    /** Starts the rent of the accepted order [id]: the face check the stand-in asks for passes. */
    fun startRent(id: String) {
        val liveness = call("POST", "orders/$id/startRent").getAsJsonObject("data").getAsJsonObject("livenessMetadata")
        call("POST", "users/livenessSessions/${liveness.get("sessionId").asString}/action", json = """{"status":"success"}""")
    }

    /** The driver's only active order as the backend now has it. */
    fun order(): JsonObject =
        call("GET", "users/me/state").getAsJsonObject("data").getAsJsonArray("orders").single().asJsonObject

    fun orderData(order: JsonObject): CurrentOrderData = gson.fromJson(order, CurrentOrderData::class.java)

    /** Runs the main looper until [done] holds (Rx answers arrive from the io threads). */
    fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
