package rent

import auth.awaitMain
import android.os.Looper
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.standIn
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import java.time.Instant

/**
 * The test's backend stand-in with a signed-in driver whose picked-up car is in rent.
 */
class RentBackend {
    private val http = OkHttpClient()
    private val api: String
    val orderId: String
    val carId: String

    init {
        api = standIn.baseUrl + "/api/v2/"
        val phone = "79990000001"
        call("POST", "auth/sendVerificationCode", form = mapOf("phone" to phone, "mobileAppId" to "1.31.2"))
        TokenHolder.token = call("POST", "auth/verifyCode", form = mapOf("phone" to phone, "verificationCode" to standIn.sentCode(phone)!!))
            .getAsJsonObject("authToken").get("accessToken").asString
        val start = Instant.now().plusSeconds(60)
        val order = call("POST", "orders", json = """{"manufacturerId":"model-1","packageTemplateId":"pkg-day","deliveryType":"PICKUP",
            "schedule":{"start":"$start","end":"${start.plusSeconds(86400)}"}}""").getAsJsonObject("data")
        orderId = order.get("_id").asString
        carId = order.getAsJsonObject("car").get("_id").asString
        call("PUT", "orders/$orderId/carAcceptance", json = "{}")
        call("POST", "orders/$orderId/startRent", json = "{}")
    }

    /** One call to the stand-in as the signed-in driver; the reply's JSON. */
    fun call(method: String, path: String, form: Map<String, String>? = null, json: String? = null): JsonObject {
        val body = form?.let { f -> FormBody.Builder().apply { f.forEach { (k, v) -> add(k, v) } }.build() }
            ?: json?.toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(api + path).method(method, body)
            .apply { if (TokenHolder.token.isNotEmpty()) header("Authorization", "Bearer ${TokenHolder.token}") }.build()
        http.newCall(request).execute().use { return JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /** Runs the main thread until done holds (the app's calls answer on background threads). */
    fun until(done: () -> Boolean) = awaitMain(done = done)
}
