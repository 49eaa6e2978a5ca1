/*
 * Drives the booking-control dialog of ArrivalStatusActivity for an order booked through
 * StandInSession. control() books a delivery, opens its status screen through
 * ActiveOrdersPresenter and clicks one of the dialog's buttons. An edit or an address change goes
 * on into PlaceActivity, built from a parcelled intent, and then to checkout when a payment is
 * due; the results are read back from the session's order. A cancellation is confirmed in one or
 * two further dialogs and checked in the order history. The startIn value picks the branch: two
 * days ahead allows an edit, six hours ahead refuses it and adds a cancellation penalty.
 */
package booking

import android.Manifest
import android.content.Intent
import android.os.Parcel
import android.view.View
import androidx.fragment.app.FragmentManager
import carsharing.anytime.R
import carsharing.anytime.touch
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.presentation.arrival.ArrivalStatusActivity
import carsharing.anytime.presentation.booking.PlaceActivity
import carsharing.anytime.presentation.booking.payment.BookingPaymentConfirmationActivity
import orders.StandInSession
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import presenter.ActiveOrdersPresenter
import start.awaitMain
import java.time.Duration
import java.time.Instant

/**
 * Editing a booked order (job 43), changing its delivery address (job 44) and cancelling it (job 45) from the booking-control
 * dialog of its status screen, opened as the splash opens it through the nav hub, against the backend
 * stand-in (delivery costs more outside the city centre, where the booking is).
 */
@RunWith(RobolectricTestRunner::class)
class ChangeBookingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val session = StandInSession()

    /** The status screen of a delivery booked [startIn] seconds ahead, its booking-control dialog's [button] clicked. */
    private fun control(startIn: Long, button: Int): ArrivalStatusActivity {
        // Location is granted first, so the status screen does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        ActiveOrdersPresenter().openOrderStart(app, session.orderData(session.book("DELIVERY", startIn)))
        // The status screen is built from the intent that openOrderStart started, read and removed
        // from the app's shadow.
        val screen = Robolectric.buildActivity(ArrivalStatusActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.bookingControlButton).touch()
        dialog(screen.supportFragmentManager).requireView().findViewById<View>(button).touch()
        return screen
    }

    private fun dialog(fm: FragmentManager): ActionAlertDialog {
        // Waits for an ActionAlertDialog whose view exists, then takes the last one added, so a
        // dialog that replaces another is the one returned.
        awaitMain { fm.fragments.any { it is ActionAlertDialog && it.view != null } }
        return fm.fragments.filterIsInstance<ActionAlertDialog>().last()
    }

    /**
     * The wizard the dialog started, its intent passed through a parcel as the system passes it: the
     * edited booking and the original are then two objects, as on a device.
     */
    private fun wizard(): Pair<PlaceActivity, Wizard> {
        val next = shadowOf(app).nextStartedActivity
        assertEquals(PlaceActivity::class.java.name, next.component!!.className)
        val parcel = Parcel.obtain()
        next.writeToParcel(parcel, 0)
        // setDataPosition(0) rewinds the parcel; without it createFromParcel would read from the
        // end of the written data.
        parcel.setDataPosition(0)
        val passed = Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
        val screen = Robolectric.buildActivity(PlaceActivity::class.java, passed).setup().get()
        return screen to Wizard(screen)
    }

    /**
     * Takes the intent the wizard started, fails unless it targets the checkout, and builds that
     * activity from it.
     */
    private fun checkout(): BookingPaymentConfirmationActivity {
        val next: Intent = shadowOf(app).nextStartedActivity
        assertEquals(BookingPaymentConfirmationActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(BookingPaymentConfirmationActivity::class.java, next).setup().get()
    }

    /**
     * The drop-off coordinate of the session's order as a latitude to longitude pair, compared
     * with exact values below.
     */
    private fun dropOff() = session.order().getAsJsonObject("dropOffLocation").getAsJsonObject("coordinate")
        .let { it.get("latitude").asDouble to it.get("longitude").asDouble }

    @Test
    fun `another model and dates picked in the wizard are estimated, paid at checkout and replace the booking`() {
        // Two days ahead is outside the 12-hour limit, so the first action opens the wizard for an
        // edit.
        control(2 * 86400, R.id.firstActionButton)
        val wizard = wizard().second
        wizard.model("Sedan")
        wizard.pkg("Daily")
        val start = DateTime().withTimeAtStartOfDay().plusDays(4)
        wizard.dates(start, 4)
        wizard.place("Тверская 7")
        wizard.accept()
        val checkout = checkout()
        pay(checkout)

        // After payment the checkout shows a dialog whose note is reservation_changed.
        assertEquals(app.getString(R.string.reservation_changed), dialog(checkout.supportFragmentManager).note)
        val order = session.order()
        assertEquals("Sedan", order.getAsJsonObject("car").getAsJsonObject("manufacturer").get("name").asString)
        val schedule = order.getAsJsonObject("schedule")
        // The new start must fall on the chosen day by its yyyy-MM-dd prefix, and start to end
        // must span exactly the 4 days picked.
        assertEquals(start.toString("yyyy-MM-dd"), schedule.get("start").asString.substring(0, 10))
        assertEquals(Duration.ofDays(4), Duration.between(Instant.parse(schedule.get("start").asString), Instant.parse(schedule.get("end").asString)))
    }

    @Test
    fun `a booking is not edited within 12 hours of its start`() {
        // Six hours ahead is inside the limit: a toast is shown and no activity starts.
        control(6 * 3600, R.id.firstActionButton)

        assertEquals("Изменение бронирования недоступно менее, чем за 12 часов до начала аренды", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun `a new address at the same delivery price moves the booking's drop-off at once`() {
        control(2 * 86400, R.id.secondActionButton)
        val (screen, wizard) = wizard()
        wizard.place("Тверская 7")
        wizard.accept()

        // The delivery price is the same, so accepting finishes the wizard with no checkout, and
        // the drop-off takes the coordinates the session holds for the new address.
        awaitMain { screen.isFinishing }
        assertEquals(55.7577 to 37.6116, dropOff())
    }

    @Test
    fun `a new address at another delivery price is paid at checkout, then moves the booking's drop-off`() {
        control(2 * 86400, R.id.secondActionButton)
        val wizard = wizard().second
        wizard.place("Арбат 10")
        wizard.accept()
        pay(checkout())

        // The drop-off is polled because it moves only after payment; the order's deliveryPrice is
        // then 1000.
        awaitMain { dropOff() == 55.7518 to 37.598 }
        assertEquals("1000", session.order().getAsJsonObject("deliveryPrice").get("amount").asString)
    }

    /**
     * True once the first entry of the order history has the status CANCELED_BY_CLIENT.
     */
    private fun cancelled() = session.call("GET", "users/me/orderHistory").getAsJsonArray("data")
        .first().asJsonObject.get("status").asString == "CANCELED_BY_CLIENT"

    @Test
    fun `a booking without a penalty is cancelled once the cancellation is confirmed`() {
        val fm = control(2 * 86400, R.id.thirdActionButton).supportFragmentManager
        // The third action opens a confirmation whose eighth button confirms; with no penalty that
        // single confirmation cancels the order.
        dialog(fm).requireView().findViewById<View>(R.id.eighthActionButton).touch()

        awaitMain { cancelled() }
        assertEquals(true, cancelled())
    }

    @Test
    fun `a booking cancelled within a day of its start shows the stand-in's penalty before it is cancelled`() {
        val fm = control(6 * 3600, R.id.thirdActionButton).supportFragmentManager
        // The penalty is read before cancelling, while the order still carries it.
        val penalty = session.order().getAsJsonObject("cancellationPenalty")
        val confirm = dialog(fm)
        confirm.requireView().findViewById<View>(R.id.eighthActionButton).touch()
        // Compared by identity: the wait ends when a different dialog has replaced the
        // confirmation.
        awaitMain { dialog(fm) !== confirm }
        val charge = dialog(fm)
        // The charge dialog's note is the penalty title followed by its amount formatted with
        // extended_cost_value, and the order is still not cancelled.
        assertEquals(penalty.get("title").asString + app.getString(R.string.extended_cost_value, penalty.get("amount").asInt), charge.note)
        assertEquals(false, cancelled())

        // Only confirming this second dialog cancels the order.
        charge.requireView().findViewById<View>(R.id.eighthActionButton).touch()
        awaitMain { cancelled() }
        assertEquals(true, cancelled())
    }
}
