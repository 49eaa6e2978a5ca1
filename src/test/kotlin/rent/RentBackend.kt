package rent

import android.os.Looper
import backend.BackendStandIn
import carsharing.anytime.analytics.AnalyticsModule
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.koin.ActivityHelperDefinition
import carsharing.anytime.koin.ActivityViewModelDefinition
import carsharing.anytime.koin.AppModuleDefinition5
import carsharing.anytime.koin.CarServiceApiDefinition
import carsharing.anytime.koin.GsonDefinition
import carsharing.anytime.koin.OpenCarApiDefinition
import carsharing.anytime.koin.ParkingLotViewModelDefinition
import carsharing.anytime.koin.ParkingZoneApiDefinition
import carsharing.anytime.koin.ResourceProviderDefinition
import carsharing.anytime.koin.ServicesViewModelDefinition
import carsharing.anytime.koin.appModuleKt
import carsharing.anytime.koin.createOkHttpClient
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import ru.belnolor.core.domain.ResourceManager
import org.robolectric.Shadows.shadowOf
import java.time.Instant

/**
 * The backend stand-in with a signed-in driver whose picked-up car is in rent, and Koin with the
 * app's own definitions for the rent screens (the app module that lists them is not in the build).
 */
class RentBackend {
    private val standIn = BackendStandIn()
    private val http = OkHttpClient()
    private val api: String
    val orderId: String
    val carId: String

    init {
        val base = standIn.start()
        System.setProperty("anytime.api.url", base)
        api = "$base/api/v2/"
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
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(appModuleKt, AnalyticsModule.getModule(), module {
                single(named("default")) { createOkHttpClient(androidContext(), get()) }
                single { GsonDefinition(this, it) }
                single { ActivityHelperDefinition(this, it) }
                single { AppModuleDefinition5(this, it) }
                single<ResourceManager> { ResourceProviderDefinition(this, it) }
                single { ParkingZoneApiDefinition(this, it) }
                single { CarServiceApiDefinition(this, it) }
                single { OpenCarApiDefinition(this, it) }
                viewModel { ActivityViewModelDefinition(this, it) }
                viewModel { ParkingLotViewModelDefinition(this, it) }
                viewModel { ServicesViewModelDefinition(this, it) }
            })
        }
    }

    fun stop() {
        stopKoin()
        standIn.stop()
        TokenHolder.token = ""
        System.clearProperty("anytime.api.url")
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
    fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
