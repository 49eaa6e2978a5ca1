/*
 * Robolectric tests of the analytics layer, covering three parts. CompositeAnalytics fans an event
 * out to every provider, or only to the providers the event names. AnalyticsServiceResolver picks
 * the backend from Google Play services availability, which a shadow fakes. AnalyticsEvents fills
 * event params from the session ids stored at the moment each event is built.
 */
package analytics

import android.content.Context
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.analytics.AnalyticsEvents
import carsharing.anytime.utils.ActivityHelper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import ru.belnolor.analytics.AnalyticEvent
import ru.belnolor.analytics.Analytics
import ru.belnolor.analytics.CompositeAnalytics
import ru.belnolor.deli_analytics_provider.AnalyticsServiceResolver
import ru.belnolor.deli_analytics_provider.DeliAnalyticsProvider
import ru.belnolor.deli_analytics_provider.analytics.DeliAnalytics
import ru.belnolor.deli_analytics_provider.analytics.FirebaseDeliAnalytics
import ru.belnolor.deli_analytics_provider.analytics.StubDeliAnalytics
import ru.belnolor.deli_analytics_provider.data.AnalyticsService

/**
 * Robolectric applies shadows only to instrumented classes. instrumentedPackages brings the Play
 * services package in so that GooglePlayServicesOnDevice replaces GoogleApiAvailability.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GooglePlayServicesOnDevice::class], instrumentedPackages = ["com.google.android.gms.common"])
class AnalyticsFanOutTest {

    /**
     * Records each send as a name and params pair, so a test can check what reached the vendor
     * through AnalyticsRouter.
     */
    private class RecordingVendor : DeliAnalytics {
        val sent = mutableListOf<Pair<String, Map<String, Any>>>()
        override fun getClientId() = "client"
        override fun send(eventName: String, params: Map<String, Any>) {
            sent += eventName to params
        }
        override fun setUserProperties(userProperties: Map<String, String>) = Unit
    }

    /**
     * An Analytics provider that events can target by name; it records every event it receives.
     */
    private class RecordingAnalytics(override val name: String) : Analytics {
        val sent = mutableListOf<AnalyticEvent>()
        override fun send(event: AnalyticEvent) {
            sent += event
        }
    }

    @Test
    fun `the composite sends an event to each provider, or only to the ones the event names`() {
        val vendor = RecordingVendor()
        val appsFlyer = RecordingAnalytics("appsflyer")
        val composite = CompositeAnalytics(listOf(appsFlyer, AnalyticsRouter(vendor)))

        // This event names no providers, so both appsflyer and the routed vendor receive it, with
        // the same params.
        val carOpen = AnalyticEvent("e_car_open", mapOf("user_id" to "7"))
        composite.send(carOpen)
        assertEquals(listOf(carOpen), appsFlyer.sent)
        assertEquals(listOf("e_car_open" to mapOf<String, Any>("user_id" to "7")), vendor.sent)

        // This event names only appsflyer: appsflyer's list grows to two entries while the
        // vendor's stays at one.
        composite.send(AnalyticEvent("e_install", analytics = listOf("appsflyer")))
        assertEquals(2, appsFlyer.sent.size)
        assertEquals(1, vendor.sent.size)
    }

    @Test
    fun `the resolver picks Firebase with Google services and never the unavailable Huawei ones`() {
        val context = RuntimeEnvironment.getApplication()

        // The shadow's status lives in a companion object, so the test sets it before each
        // resolve.
        GooglePlayServicesOnDevice.status = ConnectionResult.SUCCESS
        assertEquals(AnalyticsService.Firebase, AnalyticsServiceResolver.resolve(context))
        val firebase = DeliAnalyticsProvider(context).getDeliAnalytics()
        assertTrue(firebase is FirebaseDeliAnalytics)
        // The router names itself after the backend, so events aimed at "firebase" reach it.
        val router = AnalyticsRouter(firebase)
        assertTrue(router.isShouldPost(AnalyticEvent("e_car_open", analytics = listOf("firebase"))))

        GooglePlayServicesOnDevice.status = ConnectionResult.SERVICE_MISSING
        // Without Play services the resolver returns Unknown and the provider falls back to
        // StubDeliAnalytics; Firebase is never chosen.
        assertEquals(AnalyticsService.Unknown, AnalyticsServiceResolver.resolve(context))
        assertTrue(DeliAnalyticsProvider(context).getDeliAnalytics() is StubDeliAnalytics)
    }

    @Test
    fun `events carry the ids stored when they are built, and auth events leave out the user id`() {
        // ActivityHelper stores the ids, and AnalyticsEvents reads them each time it builds an
        // event.
        val session = ActivityHelper(RuntimeEnvironment.getApplication())
        session.saveDeviceId("device")
        session.setSessionId("s1")
        session.setUserId("42")
        val events: AnalyticEvents = AnalyticsEvents(session)

        // The car-open event carries user_id, while the add-phone screen event carries only the
        // session and device ids.
        assertEquals(mapOf("session_id" to "s1", "device_id" to "device", "user_id" to "42"), events.carOpenEvent().params)
        assertEquals(mapOf("session_id" to "s1", "device_id" to "device"), events.addPhoneScreen().params)

        // The payment event is built after this change, so it carries s2, plus the amount under
        // bill_summ.
        session.setSessionId("s2")
        val payment = events.bookingPaymentDetailsScreen(1500)
        assertEquals("s_booking_payment_details", payment.name)
        assertEquals(mapOf("session_id" to "s2", "device_id" to "device", "user_id" to "42", "bill_summ" to 1500), payment.params)
    }
}

/** Whether the device has Google Play services: Robolectric has no such package. */
@Implements(GoogleApiAvailability::class)
class GooglePlayServicesOnDevice {
    /**
     * Robolectric calls this in place of the real method and returns whatever status the test set
     * last.
     */
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = status

    companion object {
        /**
         * Defaults to SERVICE_MISSING, so a test that never sets it sees no Play services.
         */
        var status = ConnectionResult.SERVICE_MISSING
    }
}
