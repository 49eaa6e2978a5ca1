package rent

import analytics.GooglePlayServicesOnDevice
import android.Manifest
import android.view.View
import android.widget.TextView
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import carsharing.anytime.PushAction
import carsharing.anytime.presentation.auth.AuthActivity
import carsharing.anytime.presentation.arrival.ArrivalStatusActivity
import carsharing.anytime.presentation.booking.payment.BookingPaymentConfirmationActivity
import androidx.viewpager.widget.ViewPager
import carsharing.anytime.HomeActivity
import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.presentation.delivered.child.DeliveryModelFragment
import carsharing.anytime.presentation.finish.ActiveOrderFragment
import carsharing.anytime.presentation.finish.OrderFinishedActivity
import carsharing.anytime.presentation.finish.RentControlDialog
import orders.StandInSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import carsharing.anytime.presentation.replenishment.WebViewActivity
import carsharing.anytime.presentation.booking.payment.ServiceConfirmedActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import presenter.ActiveOrdersPresenter

/**
 * The home screen with the active orders (job 21), the active-rent card (job 50) and finishing the
 * rent from the card (job 62); from the card's rent-control menu an added driver (job 41) and the
 * extended rent area (job 55), parking (job 52) and unlimited mileage (job 59); cancelling an accepted
 * delivered car (job 47); and an upcoming order's status screen (job 42). HomeActivity starts from the intent the nav hub builds for the
 * orders of users/me/state, as the splash does, against the backend stand-in; Play services are
 * absent, so the map never becomes ready and the cards work without it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GooglePlayServicesOnDevice::class], instrumentedPackages = ["com.google.android.gms.common"])
class ActiveRentHomeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val session = StandInSession()

    /** A car of the model picked up (delivered at once). */
    private fun pickUp(model: String): String {
        val start = java.time.Instant.now().plusSeconds(60)
        return session.call("POST", "orders", json = """{"manufacturerId":"$model","packageTemplateId":"pkg-day","deliveryType":"PICKUP",
            "schedule":{"start":"$start","end":"${start.plusSeconds(86400)}"}}""").getAsJsonObject("data").get("_id").asString
    }

    /** A picked-up car of the model, accepted and in rent. */
    private fun rent(model: String): String {
        val id = pickUp(model)
        session.call("PUT", "orders/$id/carAcceptance", json = "{}")
        session.call("POST", "orders/$id/startRent", json = "{}")
        return id
    }

    private fun openHome(push: PushAction? = null): HomeActivity {
        val orders = session.call("GET", "users/me/state").getAsJsonObject("data").getAsJsonArray("orders")
            .map { session.gson.fromJson(it, CurrentOrderData::class.java) }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        ActiveOrdersPresenter().openOrders(app, orders, if (push == null) -1 else 0, push, null)
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        session.settle { home.pages().size > orders.size }
        return home
    }

    private fun HomeActivity.pages(): List<Fragment> =
        supportFragmentManager.findFragmentById(R.id.container)!!.childFragmentManager.fragments

    private fun HomeActivity.cards(): List<ActiveOrderFragment> = pages().filterIsInstance<ActiveOrderFragment>()

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** Waits for a dialog that [action] shows on [fm] and clicks its [button]. */
    private fun click(fm: FragmentManager, button: Int, action: () -> Unit): ActionAlertDialog {
        val before = fm.fragments.toSet()
        action()
        shadowOf(Looper.getMainLooper()).idle()
        var dialog: ActionAlertDialog? = null
        session.settle {
            dialog = fm.fragments.filterIsInstance<ActionAlertDialog>().lastOrNull { it !in before && !it.isRemoving && it.view != null }
            dialog != null
        }
        dialog!!.requireView().findViewById<View>(button).performClick()
        return dialog!!
    }

    /** Opens the card's rent-control menu and picks the action of [button]. */
    private fun ActiveOrderFragment.menu(button: Int) =
        click(childFragmentManager, button) { requireView().findViewById<View>(R.id.rentControl).performClick() }

    private fun nextScreen(): Intent {
        session.settle { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun `the home screen shows a card for each active order`() {
        rent("model-1")
        pickUp("model-2")

        val home = openHome()

        assertEquals(2, home.findViewById<ViewPager>(R.id.ordersPager).adapter!!.count)
        assertEquals("Compact", home.cards().single().text(R.id.carModelLabel))
        assertEquals("Sedan", home.pages().filterIsInstance<DeliveryModelFragment>().single().text(R.id.carName))
        assertEquals(home.getString(R.string.order_status_in_rent), home.findViewById<TextView>(R.id.statusText).text.toString())
    }

    @Test
    fun `the rent card shows the car's plate, mileage and lock state`() {
        rent("model-1")
        val car = session.order().getAsJsonObject("car").get("_id").asString
        session.call("GET", "cars/$car/control/open")

        val card = openHome().cards().single()

        assertEquals("A 001 AA", card.text(R.id.carNumberTop))
        assertEquals("77", card.text(R.id.carNumberBottom))
        assertEquals(card.getString(R.string.free_mileage), card.text(R.id.mileageLabel))
        assertEquals(card.getString(R.string.key_car_close), card.text(R.id.carKeyText))
    }

    @Test
    fun `ending the rent shows the estimate, ends the order and opens the finish screen`() {
        rent("model-1")
        val card = openHome().cards().single()

        card.requireView().findViewById<View>(R.id.rentControl).performClick()
        session.settle { card.childFragmentManager.fragments.any { it is RentControlDialog } }
        val menu = card.childFragmentManager.fragments.filterIsInstance<RentControlDialog>().single()
        menu.requireView().findViewById<View>(R.id.seventhActionButton).performClick()
        session.settle { card.childFragmentManager.fragments.any { it is ActionAlertDialog && it !is RentControlDialog } }
        val estimate = card.childFragmentManager.fragments.filterIsInstance<ActionAlertDialog>().single { it !is RentControlDialog }
        assertEquals("Без доплаты", estimate.caption)
        estimate.requireView().findViewById<View>(R.id.eighthActionButton).performClick()
        session.settle { shadowOf(app).peekNextStartedActivity() != null }

        assertEquals(OrderFinishedActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("FINISHED", session.call("GET", "users/me/orderHistory").getAsJsonArray("data").single().asJsonObject.get("status").asString)
    }

    @Test
    fun `add driver in the rent-control menu opens sign-in in add-driver mode, which invites the typed phone`() {
        rent("model-1")
        val card = openHome().cards().single()

        click(card.childFragmentManager, R.id.eighthActionButton) { card.menu(R.id.secondActionButton) }
        val auth = Robolectric.buildActivity(AuthActivity::class.java, nextScreen()).setup().get()
        auth.findViewById<EditText>(R.id.phonePrefixInput).setText("999")
        val number = auth.findViewById<EditText>(R.id.phoneNumberInput)
        "0000002".forEach { number.append(it.toString()) }
        auth.findViewById<TextView>(R.id.confirmButton).performClick()

        // the stand-in's invitation names its agreement, which the agreement screen opens
        val agreement = nextScreen()
        assertEquals(WebViewActivity::class.java.name, agreement.component!!.className)
        assertTrue(agreement.getStringExtra("url")!!.matches(Regex(".*/files/multidriver-multidriver-\\d+\\.pdf")))
    }

    @Test
    fun `the extended rent area is requested from the rent-control menu`() {
        rent("model-1")
        val card = openHome().cards().single()

        card.menu(R.id.thirdActionButton)
        session.settle { !session.call("GET", "users/me/state").getAsJsonObject("data").get("lastSecurityTask").isJsonNull }

        assertEquals("ON_APPROVE", session.call("GET", "users/me/state").getAsJsonObject("data")
            .getAsJsonObject("lastSecurityTask").get("status").asString)
    }

    @Test
    fun `unlimited mileage is estimated and paid at checkout from the card, then cancelled`() {
        rent("model-1")
        val home = openHome()
        val card = home.cards().single()
        session.settle { card.requireView().findViewById<View>(R.id.unlimitedMileage).visibility == View.VISIBLE }

        click(card.childFragmentManager, R.id.eighthActionButton) { card.requireView().findViewById<View>(R.id.unlimitedMileage).performClick() }
        val checkout = Robolectric.buildActivity(BookingPaymentConfirmationActivity::class.java, nextScreen()).setup().get()
        session.settle { checkout.findViewById<TextView>(R.id.btn_i_approve).text.toString() != "" }
        click(checkout.supportFragmentManager, R.id.eighthActionButton) { checkout.findViewById<View>(R.id.btn_i_approve).performClick() }
        assertEquals(ServiceConfirmedActivity::class.java.name, nextScreen().component!!.className)
        val mileage = { session.order().getAsJsonArray("services").map { it.asJsonObject }.singleOrNull { it.get("type").asString == "UNLIMITED_MILEAGE" } }
        assertEquals("IN_PROGRESS", mileage()!!.getAsJsonArray("mileages").single().asJsonObject.get("status").asString)

        // the card, refreshed, offers the cancel of the bought mileage
        val refreshed = openHome().cards().single()
        click(refreshed.childFragmentManager, R.id.eighthActionButton) {
            click(refreshed.childFragmentManager, R.id.firstActionButton) { refreshed.requireView().findViewById<View>(R.id.unlimitedMileage).performClick() }
        }
        nextScreen()
        assertEquals(null, mileage())
    }

    @Test
    fun `a parking started from the card's push is finished from its status row`() {
        rent("model-1")
        val card = openHome(PushAction.START_PARKING).cards().single()

        val parking = { session.order().get("parkingState").takeUnless { it.isJsonNull }?.asJsonObject }

        // the car's zone can't be had before a parking, so the push's dialog offers the parking meter
        val dialogs = card.childFragmentManager
        session.settle { dialogs.fragments.any { it is ActionAlertDialog } }
        val start = dialogs.fragments.filterIsInstance<ActionAlertDialog>().single()
        assertEquals(card.getString(R.string.cant_get_zone), start.title)
        click(dialogs, R.id.eighthActionButton) { start.requireView().findViewById<View>(R.id.ninthActionButton).performClick() }
        session.settle { parking() != null && card.requireView().findViewById<View>(R.id.counter).visibility == View.VISIBLE }
        assertEquals("manual", parking()!!.get("zone").asString)

        // the status row's dialog finishes it
        click(dialogs, R.id.eighthActionButton) {
            click(dialogs, R.id.firstActionButton) { card.requireView().findViewById<View>(R.id.callButton).performClick() }
        }
        session.settle { parking() == null }
        assertEquals(null, parking())
    }

    @Test
    fun `an accepted delivered car's rent is cancelled from its card after the estimate`() {
        session.call("PUT", "orders/${pickUp("model-1")}/carAcceptance", json = "{}")
        val home = openHome()
        val delivered = home.pages().filterIsInstance<DeliveryModelFragment>().single()

        click(delivered.childFragmentManager, R.id.secondActionButton) {
            delivered.requireView().findViewById<View>(R.id.controlButton).performClick()
        }
        click(home.supportFragmentManager, R.id.eighthActionButton) {}
        session.settle { session.call("GET", "users/me/orderHistory").getAsJsonArray("data").single().asJsonObject.get("status").asString != "DELIVERED" }

        assertEquals("CANCELED_BY_CLIENT", session.call("GET", "users/me/orderHistory").getAsJsonArray("data").single().asJsonObject.get("status").asString)
    }

    @Test
    fun `an upcoming order opens on its status screen with the car and dates`() {
        val order = session.book("DELIVERY", 2 * 86400)

        ActiveOrdersPresenter().openOrderStart(app, session.orderData(order))
        val screen = Robolectric.buildActivity(ArrivalStatusActivity::class.java, nextScreen()).setup().get()

        assertEquals("Compact", screen.findViewById<TextView>(R.id.carNameText).text.toString())
        assertEquals("A 001 AA", screen.findViewById<TextView>(R.id.licensePlateText).text.toString())
    }
}
