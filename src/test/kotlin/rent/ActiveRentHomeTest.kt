package rent

import analytics.GooglePlayServicesOnDevice
import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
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
 * rent from the card (job 62). HomeActivity starts from the intent the nav hub builds for the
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

    private fun openHome(): HomeActivity {
        val orders = session.call("GET", "users/me/state").getAsJsonObject("data").getAsJsonArray("orders")
            .map { session.gson.fromJson(it, CurrentOrderData::class.java) }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        ActiveOrdersPresenter().openOrders(app, orders, -1, null, null)
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        session.settle { home.pages().size > orders.size }
        return home
    }

    private fun HomeActivity.pages(): List<Fragment> =
        supportFragmentManager.findFragmentById(R.id.container)!!.childFragmentManager.fragments

    private fun HomeActivity.cards(): List<Fragment> = pages().filterIsInstance<ActiveOrderFragment>()

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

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
}
