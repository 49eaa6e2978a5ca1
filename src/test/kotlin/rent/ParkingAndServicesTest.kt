/*
 * Tests the parking-zone screen and the rent's service list. The property initialisers book,
 * accept and start a rent through StandInSession each time a test instance is created. enterZone
 * builds ParkingLotActivity from an intent, fills the zone field and presses confirm. The tests
 * check confirm's enabled state, the backend's refusal text, and the info and close icons, and
 * that ServicesViewModel from Koin's global context loads three service kinds in order.
 */
package rent

import android.view.View
import carsharing.anytime.presentation.parking.ParkingInfoDialogFragment
import carsharing.anytime.touch
import auth.awaitMain
import orders.StandInSession
import android.widget.Button
import carsharing.anytime.R
import carsharing.anytime.base.ServicesViewModel
import carsharing.anytime.datasource.entities.CarReplaceServiceItem
import carsharing.anytime.datasource.entities.UnlimitedMileageServiceItem
import carsharing.anytime.datasource.entities.WashingServiceItem
import carsharing.anytime.presentation.parking.ParkingLotActivity
import com.mukesh.OtpView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import analytics.GooglePlayServicesOnDevice

/**
 * The parking screen's rules (job 52) and the services the rent-control menu lists (job 53). Starting,
 * changing and finishing a parking from the rent card are in ActiveRentHomeTest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GooglePlayServicesOnDevice::class], instrumentedPackages = ["com.google.android.gms.common"])
class ParkingAndServicesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val session = StandInSession()
    /**
     * Initialisers run in declaration order, so the rent has started before carId reads the
     * order's car.
     */
    private val orderId = session.book("PICKUP", 60).get("_id").asString
        .also { session.call("PUT", "orders/$it/carAcceptance"); session.startRent(it) }
    private val carId = session.order().getAsJsonObject("car").get("_id").asString

    /**
     * Returns right after confirm is pressed. Callers wait for the zone request's outcome
     * themselves, as with awaitMain below.
     */
    private fun enterZone(intent: android.content.Intent, zone: String): ParkingLotActivity {
        val screen = Robolectric.buildActivity(ParkingLotActivity::class.java, intent).setup().get()
        screen.findViewById<OtpView>(R.id.otpView).setText(zone)
        screen.findViewById<Button>(R.id.confirmButton).performClick()
        return screen
    }

    @Test
    fun `confirm stays off until every cell of the zone number is filled`() {
        val screen = Robolectric.buildActivity(ParkingLotActivity::class.java, ParkingLotActivity.newIntent(app, carId, null)).setup().get()
        val zone = screen.findViewById<OtpView>(R.id.otpView)
        val confirm = screen.findViewById<Button>(R.id.confirmButton)
        zone.setText("100")
        // With four zone cells, three digits keep confirm off, four turn it on, and shortening
        // back to two turns it off again.
        assertFalse(confirm.isEnabled)
        zone.setText("1001")
        assertTrue(confirm.isEnabled)
        zone.setText("10")
        assertFalse(confirm.isEnabled)
    }

    @Test
    fun `an unknown zone shows the backend's message and keeps the screen open`() {
        val screen = enterZone(ParkingLotActivity.newIntent(app, carId, null), "9999")
        // Sends the same zone to the backend directly to obtain the refusal. Its error.message is
        // the text the screen's toast must show.
        val refusal = session.call("PUT", "cars/$carId/parking", json = """{"zone":"9999"}""")
        // The toast appears only after the screen's own request returns on the main thread.
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(refusal.getAsJsonObject("error").get("message").asString, ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        // the info icon explains the zones; the close icon leaves
        screen.findViewById<View>(R.id.infoButton).touch()
        val info = screen.supportFragmentManager.fragments.filterIsInstance<ParkingInfoDialogFragment>().single()
        val dismiss = info.requireView().findViewById<View>(R.id.dismissButton)
        // The dismiss button must span more than three quarters of the window's width.
        assertTrue(dismiss.width > screen.window.decorView.width * 3 / 4)
        dismiss.touch()
        assertTrue(screen.supportFragmentManager.fragments.none { it is ParkingInfoDialogFragment })
        screen.findViewById<View>(R.id.closeButton).touch()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun `the rent's services load for the rent-control menu`() {
        // The view model comes from Koin's global context, so the app's module setup must already
        // have run under Robolectric.
        val services = GlobalContext.get().get<ServicesViewModel>()
        services.loadServices(orderId)
        awaitMain { services.services.value != null }
        // The order is checked too: washing, unlimited mileage, then car replacement.
        assertEquals(
            listOf(WashingServiceItem::class, UnlimitedMileageServiceItem::class, CarReplaceServiceItem::class),
            services.services.value!!.map { it::class }
        )
    }
}
