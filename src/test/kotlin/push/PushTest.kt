/*
 * Feeds data messages and token updates straight into MyFirebaseMessagingService and follows each
 * one to its result: the posted notification, the registration recorded in standIn's state, or the
 * screen the splash opens. receive and tap form the shared path from message to Notification to
 * the Intent a tap would deliver. awaitClock advances the main looper's clock for screens that
 * wait on timers.
 */
package push

import android.app.Notification
import android.app.NotificationManager
import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.utils.ActivityHelper
import java.time.Duration
import androidx.core.os.bundleOf
import auth.SignInKoin
import auth.awaitMain
import carsharing.anytime.HomeActivity
import carsharing.anytime.MyFirebaseMessagingService
import carsharing.anytime.PushAction
import carsharing.anytime.PushType
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.standIn
import orders.StandInSession
import carsharing.anytime.presentation.splash.SplashActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Push messages from the service the system creates to the screen the tap opens, with the app's
 * Koin and TestApp's backend stand-in (Mindbox and the notification hub answered by it).
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read takes the shadow of the current NotificationManager.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** The notification the service shows for a data message, once it is posted. */
    private fun receive(data: Map<String, String>): Notification {
        // This is the notification showing before the message arrives. The wait below compares by
        // identity, so a replacement notification counts as new.
        val before = notifications.allNotifications.firstOrNull()
        Robolectric.setupService(MyFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage(bundleOf(*data.toList().toTypedArray())))
        awaitMain { notifications.allNotifications.firstOrNull().let { it != null && it !== before } }
        // single() fails unless exactly one notification is posted, so each message is expected to
        // replace the previous one.
        return notifications.allNotifications.single()
    }

    /**
     * The Intent saved in the notification's PendingIntent, which is what a tap would deliver,
     * read without sending it.
     */
    private fun tap(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun `a data message of each push type shows a notification whose tap opens the splash with its extras`() {
        // An AUTH_USER_NOTIFICATION message must post nothing; this is checked right after the
        // call.
        Robolectric.setupService(MyFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage(bundleOf("type" to PushType.AUTH_USER_NOTIFICATION.name)))
        assertTrue(notifications.allNotifications.isEmpty())

        // Every other push type goes through receive, whose single() also checks that the types
        // replace one another.
        for (type in PushType.values().filter { it != PushType.AUTH_USER_NOTIFICATION }) {
            val notification = receive(mapOf("type" to type.name, "orderId" to "o-1", "title" to "Заказ", "message" to type.name))
            assertEquals("Заказ", notification.extras.getString(Notification.EXTRA_TITLE))
            assertEquals(type.name, notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
            val intent = tap(notification)
            assertEquals(SplashActivity::class.java.name, intent.component?.className)
            assertEquals(type.name, intent.getStringExtra("type"))
            // The message's data arrives as a Serializable map under extra_push_data, so orderId
            // is looked up in it.
            assertEquals("o-1", (intent.getSerializableExtra("extra_push_data") as Map<*, *>)["orderId"])
        }
    }

    @Test
    fun `a new push token is registered with the notification hub and the backend`() {
        SignInKoin().signIn()
        // The token the app held before; the new one replaces it.
        TokenHolder.fcmToken = "fcm-1"
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("fcm-2")

        val user = standIn.state.userByPhone("79990000001")!!
        // Both registrations are awaited together: the device record stored on the user and an
        // installation event in mindboxEvents.
        awaitMain { user.has("x_device") && standIn.state.mindboxEvents.any { it.get("operation").asString == "installation" } }
        val installation = standIn.state.mindboxEvents.last { it.get("operation").asString == "installation" }
        assertEquals("fcm-2", installation.getAsJsonObject("body").get("pushChannel").asString)
        assertEquals("fcm-2", user.getAsJsonObject("x_device").get("FCMToken").asString)
    }

    @Test
    fun `a tapped notification reports its click to Mindbox`() {
        val intent = tap(receive(mapOf("type" to PushType.ORDER_CUSTOM_NOTIFICATION.name, "uniqueKey" to "msg-7", "title" to "Заказ")))
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()

        awaitMain { standIn.state.mindboxEvents.any { it.get("operation").asString == "click" } }
        val click = standIn.state.mindboxEvents.single { it.get("operation").asString == "click" }
        assertEquals("msg-7", click.getAsJsonObject("body").get("messageUniqueKey").asString)
    }

    /** Runs the main thread with its clock (the splash waits two seconds) until [done] holds. */
    private fun <T> awaitClock(get: () -> T?): T {
        // A wall-clock limit of 15 seconds; once it passes, check throws IllegalStateException
        // with "timed out".
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            // Each turn moves the main looper's clock 100 ms ahead and runs what became due. A
            // two-second wait therefore passes after about twenty turns, whatever the wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            // Sleeps briefly so background threads can progress before the next look.
            Thread.sleep(20)
        }
    }

    @Test
    fun `a parking start suggestion's tap opens the car's rent, which starts parking in the car's zone`() {
        val session = StandInSession()
        // The order is booked, accepted and put in rent, in that order, before any push arrives.
        val orderId = session.book("PICKUP", 60).get("_id").asString
        session.call("PUT", "orders/$orderId/carAcceptance")
        session.startRent(orderId)
        // The session the sign-in screen keeps, which the splash restores.
        GlobalContext.get().get<ActivityHelper>().token = TokenHolder.token
        val intent = tap(receive(mapOf("type" to PushType.PARKING_START_SUGGESTION.name, "carId" to session.order().getAsJsonObject("car").get("_id").asString, "zoneNumber" to "1001", "title" to "Парковка")))

        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        // The splash's next screen is taken as soon as it starts; awaitClock returns that Intent,
        // since nextStartedActivity removes it from the queue.
        val home = awaitClock { shadowOf(app).nextStartedActivity }
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        assertEquals(PushAction.START_PARKING, home.getSerializableExtra("push_action"))
        assertEquals(0, home.getIntExtra("default_order_index", -1))
        // The push's own data fields travel on to the home screen under push_data_bundle.
        assertEquals("1001", home.getBundleExtra("push_data_bundle")?.getString("zoneNumber"))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
        val dialog = awaitClock {
            // The dialog sits two child fragment managers deep below the home's fragments. Only a
            // dialog whose view exists counts as shown.
            activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .flatMap { it.childFragmentManager.fragments }.filterIsInstance<ActionAlertDialog>().firstOrNull { it.view != null }
        }
        // The start-parking dialog names the zone the backend finds the car in, with its price per hour.
        assertEquals(app.getString(R.string.parking_number, "1001"), dialog.note)
        assertEquals("200 ₽", dialog.title)
        dialog.requireView().findViewById<View>(R.id.firstActionButton).performClick()
        val parking = awaitClock {
            // parkingState must be present as JSON null until a parking starts; takeUnless turns
            // that into null, so awaitClock keeps waiting.
            session.order().get("parkingState").takeUnless { it.isJsonNull }
        }
        assertEquals("1001", parking.asJsonObject.get("zone").asString)
    }
}
