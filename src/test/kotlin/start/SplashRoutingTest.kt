/*
 * Starts the app from the manifest's launcher intent and checks where SplashActivity sends the
 * user. start() edits standIn's data and, by default, signs in through AuthRemoteSource to save a
 * token as sign-in does. book() posts an order straight to standIn over OkHttp. Each test then
 * launches and reads the next started activity or the update dialog. FirebaseTokenOnDevice stands
 * in for FirebaseInstanceId, so a test decides when the push token arrives.
 */
package start

import android.content.Intent
import app.repository.AuthRemoteSource
import carsharing.anytime.HomeActivity
import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.standIn
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.presentation.arrival.ArrivalStatusActivity
import carsharing.anytime.presentation.auth.AuthActivity
import carsharing.anytime.presentation.ban.BlockedAccountActivity
import carsharing.anytime.presentation.booking.PlaceActivity
import carsharing.anytime.presentation.replenishment.WebViewActivity
import carsharing.anytime.presentation.splash.SplashActivity
import carsharing.anytime.utils.ActivityHelper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * The program's start (jobs 2 and 3): the manifest's launcher activity checks the app version,
 * restores the saved session and routes the user by the state the backend stand-in reports.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FirebaseTokenOnDevice::class], instrumentedPackages = ["com.google.firebase.iid"])
class SplashRoutingTest {
    /**
     * The shadow of this application records the activity starts nextScreen reads.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Applies [change] to the backend stand-in's data; [signedIn] saves a session as sign-in does. */
    private fun start(signedIn: Boolean = true, change: JsonObject.() -> Unit = {}) {
        // Data changes run before sign-in, so the saved session and the routing both see the
        // edited user or app settings.
        standIn.state.data.change()
        if (signedIn) {
            val api = GlobalContext.get().get<AuthRemoteSource>()
            api.requestSmsCode(PHONE).blockingGet()
            val code = standIn.sentCode(PHONE)!!
            // The token is saved only through ActivityHelper, which is the saved session
            // SplashActivity restores.
            ActivityHelper(app).token = api.authorize(PHONE, code).blockingGet().body()!!.authToken!!.accessToken
        }
    }

    private fun launch(): SplashActivity {
        // Reading the launcher intent from the package manager also checks that SplashActivity is
        // the manifest's launcher.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    private fun nextScreen(): Intent {
        var next: Intent? = null
        // awaitMain keeps the started intent inside the condition because reading
        // nextStartedActivity removes it.
        awaitMain { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /** Books a car for tomorrow as the signed-in user: delivered to them, or picked up (delivered at once). */
    private fun book(deliveryType: String) {
        // The order runs from one day after now to two days after now, written as ISO instants by
        // Instant.toString.
        val start = Instant.now().plus(1, ChronoUnit.DAYS)
        val body = """{"manufacturerId":"model-1","packageTemplateId":"pkg-day","deliveryType":"$deliveryType",
            "dropOffLocation":{"address":"Тверская, 1","coordinate":{"latitude":55.757,"longitude":37.615}},
            "schedule":{"start":"$start","end":"${start.plus(1, ChronoUnit.DAYS)}"}}"""
        // The order is posted straight to standIn with the saved token, outside the app, so the
        // start finds it already existing.
        val request = Request.Builder().url(standIn.baseUrl + "/api/v2/orders")
            .header("Authorization", "Bearer ${ActivityHelper(app).token}")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        // Any status other than 201 fails the test; use closes the response.
        OkHttpClient().newCall(request).execute().use { assertEquals(201, it.code) }
    }

    /**
     * Takes the first element of the users array in standIn's data.
     */
    private fun user(data: JsonObject) = data.getAsJsonArray("users")[0].asJsonObject

    @Test
    fun `without a saved session the start opens sign-in`() {
        start(signedIn = false)
        launch()

        assertEquals(AuthActivity::class.java.name, nextScreen().component!!.className)
    }

    @Test
    fun `an active user without orders starts at choosing a car, also when the push token came first`() {
        start()
        // The app registers the device with the saved session as soon as Firebase gives the token.
        FirebaseTokenOnDevice.give("fcm-1")
        val user = user(standIn.state.data)
        // x_device appears on the user once the app has sent the token with the saved session.
        awaitMain { user.has("x_device") }
        assertEquals("fcm-1", user.getAsJsonObject("x_device").get("FCMToken").asString)
        launch()

        val next = nextScreen()
        assertEquals(PlaceActivity::class.java.name, next.component!!.className)
        // No multi-driver list is passed when the user has no orders.
        assertNull(next.getSerializableExtra("extra_multi_driver_list"))
    }

    @Test
    fun `a booked order not yet delivered opens its status screen`() {
        start()
        book("DELIVERY")
        launch()

        val next = nextScreen()
        assertEquals(ArrivalStatusActivity::class.java.name, next.component!!.className)
        // A DELIVERY order that was just booked is still NEW, which routes to the arrival status
        // screen.
        assertEquals("NEW", (next.getSerializableExtra("ORDER_DATA") as CurrentOrderData).status.name)
    }

    @Test
    fun `a delivered order opens the home map with the orders`() {
        start()
        book("PICKUP")
        launch()

        val next = nextScreen()
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        val orders = next.getSerializableExtra("current_orders_data") as List<*>
        // A PICKUP order counts as delivered at once, so the home map gets it as DELIVERED.
        assertEquals(listOf("DELIVERED"), orders.map { (it as CurrentOrderData).status.name })
    }

    @Test
    fun `a blocked user is shown the blocked-account screen`() {
        start { user(this).addProperty("status", "BLOCKED") }
        val splash = launch()

        assertEquals(BlockedAccountActivity::class.java.name, nextScreen().component!!.className)
        // The start closes itself after routing a blocked user.
        assertEquals(true, splash.isFinishing)
    }

    @Test
    fun `an unsigned consent and terms of use are opened for signing`() {
        // Both documents are unconfirmed, so each should open a signing screen of its own.
        start { listOf("PDPAgreement", "termsOfUse").forEach { user(this).getAsJsonObject(it).addProperty("confirmed", false) } }
        launch()

        val next = listOf(nextScreen(), nextScreen())
        assertEquals(listOf(WebViewActivity::class.java.name), next.map { it.component!!.className }.distinct())
        // The two screens are compared as a set, so their order is not fixed.
        assertEquals(setOf("PERSONAL_DATA_PROCESSING_AGREEMENT", "TERMS_OF_USE"), next.map { it.getStringExtra("type") }.toSet())
    }

    @Test
    fun `a forced update stops the start at the update dialog`() {
        // The latest and minimum versions are both set to 99.0.0, so this test expects the update
        // to be forced.
        start { getAsJsonObject("app").apply { addProperty("latestVersion", "99.0.0"); addProperty("minVersion", "99.0.0") } }
        val splash = launch()

        var dialog: ActionAlertDialog? = null
        // The dialog is assigned inside the condition so the loop keeps the first
        // ActionAlertDialog it finds.
        awaitMain {
            dialog = splash.supportFragmentManager.fragments.filterIsInstance<ActionAlertDialog>().firstOrNull()
            dialog != null
        }
        assertEquals(splash.getString(R.string.new_app_update), dialog!!.title)
        assertEquals(splash.getString(R.string.update), dialog!!.eighthAction?.text)
        // A forced update offers no second action, so the user cannot skip it.
        assertNull(dialog!!.ninthAction)
        // No activity is started while the dialog is showing.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    companion object {
        const val PHONE = "79990000001"
    }
}

/**
 * The push token Firebase gives to the last asker (the app's start) once [give] is called;
 * Robolectric has no Play services.
 */
@Implements(FirebaseInstanceId::class)
class FirebaseTokenOnDevice {
    /**
     * Each call hands out a new pending task and remembers only that one, so tasks from earlier
     * calls never complete.
     */
    @Implementation
    fun getInstanceId(): Task<InstanceIdResult> = TaskCompletionSource<InstanceIdResult>().also { last = it }.task

    companion object {
        /**
         * Held in the companion, so it is shared by every instance of the shadow.
         */
        private var last: TaskCompletionSource<InstanceIdResult>? = null

        /**
         * Completes the remembered task with a fixed id and the given token.
         */
        fun give(token: String) = last!!.setResult(object : InstanceIdResult {
            override fun getId() = "iid-1"
            override fun getToken() = token
        })
    }
}
