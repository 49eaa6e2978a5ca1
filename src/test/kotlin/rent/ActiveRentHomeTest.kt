/*
 * Runs the home screen's order cards against a backend session that StandInSession opens. Each
 * test first shapes the orders through session calls such as pickUp, rent and book. It then opens
 * HomeActivity from the intent ActiveOrdersPresenter.openOrders starts for the orders of
 * users/me/state. From there a test touches views, answers dialogs through click, and builds each
 * started activity from the intent nextScreen takes. It ends by checking the backend's order, car,
 * service or feedback state rather than only the views. session.settle is given a condition before
 * each read that depends on loading or backend calls.
 */
package rent

import carsharing.anytime.touch
import analytics.GooglePlayServicesOnDevice
import android.Manifest
import android.view.View
import android.widget.TextView
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.RatingBar
import carsharing.anytime.standIn
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import carsharing.anytime.PushAction
import carsharing.anytime.presentation.auth.AuthActivity
import carsharing.anytime.presentation.arrival.ArrivalStatusActivity
import carsharing.anytime.presentation.arrival.CardFragment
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
import carsharing.anytime.presentation.key.KeyActivity
import carsharing.anytime.presentation.finish.DateChooserFragment
import carsharing.anytime.presentation.parking.ParkingLotActivity
import com.mukesh.OtpView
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
import org.robolectric.shadows.ShadowActivity
import org.robolectric.annotation.Config
import presenter.ActiveOrdersPresenter
import app.interactor.OrderViewModel
import app.interactor.CarsInteractor
import org.koin.androidx.viewmodel.ext.android.getViewModel
import android.app.Activity
import carsharing.anytime.presentation.camera.CameraActivity
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The home screen with the active orders (job 21), the active-rent card (job 50) and finishing the
 * rent from the card (job 62) and rating the trip (job 63); the card's key (job 51); the periodic selfie, asked for and sent (job 56); from the card's rent-control menu an added driver (job 41) and the
 * extended rent area (job 55), parking (job 52), a washing (job 58) and unlimited mileage (job 59); cancelling an accepted
 * delivered car (job 47); and an upcoming order's status screen (job 42). HomeActivity starts from the intent the nav hub builds for the
 * orders of users/me/state, as the splash does, against the backend stand-in; Play services are
 * absent, so the map never becomes ready and the cards work without it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GooglePlayServicesOnDevice::class], instrumentedPackages = ["com.google.android.gms.common"])
class ActiveRentHomeTest {
    /**
     * Its shadow records started activities, which openHome and nextScreen take in turn.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets its own session.
     */
    private val session = StandInSession()

    /** A car of the model picked up (delivered at once). */
    private fun pickUp(model: String): String {
        // The schedule starts a minute from now and ends a day later: with now at T, it runs from
        // T+60 s to T+86 460 s.
        val start = java.time.Instant.now().plusSeconds(60)
        // Only the new order's data._id is returned.
        return session.call("POST", "orders", json = """{"manufacturerId":"$model","packageTemplateId":"pkg-day","deliveryType":"PICKUP",
            "schedule":{"start":"$start","end":"${start.plusSeconds(86400)}"}}""").getAsJsonObject("data").get("_id").asString
    }

    /** A picked-up car of the model, accepted and in rent. */
    private fun rent(model: String): String {
        val id = pickUp(model)
        session.call("PUT", "orders/$id/carAcceptance", json = "{}")
        session.startRent(id)
        return id
    }

    private fun openHome(push: PushAction? = null): HomeActivity {
        // The orders are converted with the session's Gson into the CurrentOrderData list that
        // openOrders takes.
        val orders = session.call("GET", "users/me/state").getAsJsonObject("data").getAsJsonArray("orders")
            .map { session.gson.fromJson(it, CurrentOrderData::class.java) }
        // The permissions are granted before HomeActivity is built, so its location checks find
        // them already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The order index is -1 without a push and 0 with one, so a push action aims at the first
        // order.
        ActiveOrdersPresenter().openOrders(app, orders, if (push == null) -1 else 0, push, null)
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Waits until the container holds more fragments than there are orders, e.g. at least
        // three for two orders, before any test reads the cards.
        session.settle { home.pages().size > orders.size }
        return home
    }

    /**
     * The pager's pages are the child fragments of the container fragment; !! fails if that
     * fragment is not attached.
     */
    private fun HomeActivity.pages(): List<Fragment> =
        supportFragmentManager.findFragmentById(R.id.container)!!.childFragmentManager.fragments

    /**
     * In these tests a rented order gets an ActiveOrderFragment, while a picked-up order not yet
     * in rent gets a DeliveryModelFragment.
     */
    private fun HomeActivity.cards(): List<ActiveOrderFragment> = pages().filterIsInstance<ActiveOrderFragment>()

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** Waits for a dialog that [action] shows on [fm] and clicks its [button]. */
    private fun click(fm: FragmentManager, button: Int, action: () -> Unit): ActionAlertDialog {
        // Dialogs already present are remembered, so an older one is never clicked.
        val before = fm.fragments.toSet()
        action()
        // Runs what the action posted to the main thread before the wait starts.
        shadowOf(Looper.getMainLooper()).idle()
        var dialog: ActionAlertDialog? = null
        session.settle {
            // Picks the newest dialog added since the snapshot that is not being removed and has a
            // view. Nesting click calls lets one dialog's button open the next dialog.
            dialog = fm.fragments.filterIsInstance<ActionAlertDialog>().lastOrNull { it !in before && !it.isRemoving && it.view != null }
            dialog != null
        }
        dialog!!.requireView().findViewById<View>(button).performClick()
        return dialog!!
    }

    /** Opens the card's rent-control menu and picks the action of [button]. */
    private fun ActiveOrderFragment.menu(button: Int) =
        click(childFragmentManager, button) { requireView().findViewById<View>(R.id.rentControl).touch() }

    private fun nextScreen(): Intent {
        // peek leaves the intent queued while waiting; nextStartedActivity then removes it, so
        // each screen is returned once.
        session.settle { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun `the home screen shows a card for each active order`() {
        rent("model-1")
        pickUp("model-2")

        val home = openHome()

        // One rented and one picked-up order give two pager items, but only the rented order is an
        // ActiveOrderFragment.
        assertEquals(2, home.findViewById<ViewPager>(R.id.ordersPager).adapter!!.count)
        assertEquals("Compact", home.cards().single().text(R.id.carModelLabel))
        assertEquals("Sedan", home.pages().filterIsInstance<DeliveryModelFragment>().single().text(R.id.carName))
        assertEquals(home.getString(R.string.order_status_in_rent), home.findViewById<TextView>(R.id.statusText).text.toString())
    }

    @Test
    fun `the card's key opens the car by a long press, then closes it, as the stand-in's lock shows, and flashes it from its menu`() {
        rent("model-1")
        openHome().cards().single().requireView().findViewById<View>(R.id.carKey).touch()
        val key = Robolectric.buildActivity(KeyActivity::class.java, nextScreen()).setup().get()
        // The lock state is read from the car's telematics at the backend rather than from the
        // screen.
        val lockOpen = { session.order().getAsJsonObject("car").getAsJsonObject("telematics").get("lockOpen").asBoolean }
        val title = { key.findViewById<TextView>(R.id.title).text.toString() }

        // A long press toggles the lock. After opening, the title offers the close actions, and
        // the second press reverses both.
        key.findViewById<View>(R.id.key_body).performLongClick()
        session.settle { title() == key.getString(R.string.key_car_close_actions) }
        assertEquals(key.getString(R.string.key_car_close_actions), title())
        assertTrue(lockOpen())

        key.findViewById<View>(R.id.key_body).performLongClick()
        session.settle { title() == key.getString(R.string.key_car_open_actions) }
        assertEquals(key.getString(R.string.key_car_open_actions), title())
        assertEquals(false, lockOpen())

        // The key's actions menu flashes the car's lights.
        val car = standIn.state.car(session.order().getAsJsonObject("car").get("_id").asString)
        click(key.supportFragmentManager, R.id.primaryActionText) { key.findViewById<View>(R.id.customRentCloseControls).touch() }
        session.settle { car.has("x_flashedAt") }
        assertTrue(car.has("x_flashedAt"))
    }

    @Test
    fun `the rent's pending selfie request prompts the driver, whose photo from the camera answers it`() {
        rent("model-1")
        val home = openHome()
        // Waits for a showing selfie prompt, confirms it with the eighth button and returns the
        // camera request Robolectric recorded.
        fun takeSelfie(): ShadowActivity.IntentForResult {
            var prompt: ActionAlertDialog? = null
            session.settle { home.supportFragmentManager.fragments.filterIsInstance<ActionAlertDialog>().firstOrNull { it.view != null && !it.isRemoving }.also { prompt = it } != null }
            prompt!!.requireView().findViewById<View>(R.id.eighthActionButton).performClick()
            return shadowOf(home).nextStartedActivityForResult
        }
        // a camera closed without a photo asks again
        shadowOf(home).receiveResult(takeSelfie().intent, Activity.RESULT_CANCELED, null)
        val camera = takeSelfie()
        assertEquals(CameraActivity::class.java.name, camera.intent.component!!.className)
        // A small temporary file is passed back by its path as the camera's result.
        val photo = File.createTempFile("selfie", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -39)) }
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("image_path", photo.path))
        session.settle { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(home.getString(R.string.successful), ShadowToast.getTextOfLatestToast())
        assertEquals("ACCEPTED", session.order().getAsJsonObject("selfieRequest").get("status").asString)
        // Exactly one stored file key starting with image- shows that one photo was sent.
        assertEquals(1, standIn.state.files.keys.count { it.startsWith("image-") })
    }

    @Test
    fun `the rent card shows the car's plate, mileage and lock state`() {
        rent("model-1")
        val car = session.order().getAsJsonObject("car").get("_id").asString
        // The lock is opened at the backend before the card loads, so the key text offers to close
        // it.
        session.call("GET", "cars/$car/control/open")

        val card = openHome().cards().single()

        // The plate is split across two views.
        assertEquals("A 001 AA", card.text(R.id.carNumberTop))
        assertEquals("77", card.text(R.id.carNumberBottom))
        assertEquals(card.getString(R.string.free_mileage), card.text(R.id.mileageLabel))
        assertEquals(card.getString(R.string.key_car_close), card.text(R.id.carKeyText))
    }

    @Test
    fun `ending the rent shows the estimate, ends the order and opens the finish screen, where the trip is rated`() {
        rent("model-1")
        val card = openHome().cards().single()

        // Touching rent control shows a RentControlDialog; its seventh button leads to the
        // end-of-rent estimate.
        card.requireView().findViewById<View>(R.id.rentControl).touch()
        session.settle { card.childFragmentManager.fragments.any { it is RentControlDialog } }
        val menu = card.childFragmentManager.fragments.filterIsInstance<RentControlDialog>().single()
        menu.requireView().findViewById<View>(R.id.seventhActionButton).touch()
        session.settle { card.childFragmentManager.fragments.any { it is ActionAlertDialog && it !is RentControlDialog } }
        // The estimate is the one ActionAlertDialog that is not the menu itself.
        val estimate = card.childFragmentManager.fragments.filterIsInstance<ActionAlertDialog>().single { it !is RentControlDialog }
        assertEquals("Без доплаты", estimate.caption)
        estimate.requireView().findViewById<View>(R.id.eighthActionButton).performClick()
        session.settle { shadowOf(app).peekNextStartedActivity() != null }

        val finished = shadowOf(app).nextStartedActivity
        assertEquals(OrderFinishedActivity::class.java.name, finished.component!!.className)
        // The newest history entry is taken as the ended order.
        assertEquals("FINISHED", session.call("GET", "users/me/orderHistory").getAsJsonArray("data").first().asJsonObject.get("status").asString)

        // the finish screen rates the trip: three stars lead to the feedback form, which sends them;
        // the form's back icon leaves it, and the unrated screen closes
        fun feedbackForm(): OrderFinishedActivity {
            // Each call builds a new finish screen from the same intent, so the back case and the
            // send case start alike.
            val screen = Robolectric.buildActivity(OrderFinishedActivity::class.java, finished).setup().get()
            val rate = screen.supportFragmentManager
            // The inner click's action shows the rating dialog, sets three stars and then presses
            // that dialog's eighth button. The outer click's snapshot predates both, so it presses
            // the eighth button of the next dialog that appears, which leads to the feedback form.
            click(rate, R.id.eighthActionButton) {
                click(rate, R.id.eighthActionButton) {
                    screen.findViewById<View>(R.id.newBookingButton).performClick()
                    shadowOf(Looper.getMainLooper()).idle()
                    // The last dialog added is the rating one; its RatingBar is set directly to 3.
                    rate.fragments.filterIsInstance<ActionAlertDialog>().last().requireView().findViewById<RatingBar>(R.id.ratingBar).rating = 3f
                }
            }
            shadowOf(Looper.getMainLooper()).idle()
            return screen
        }
        // The first form is left by its back icon; a second, fresh form sends the review.
        feedbackForm().apply { findViewById<View>(R.id.backButton).touch() }.also { assertTrue(it.isFinishing) }
        val screen = feedbackForm()
        screen.findViewById<EditText>(R.id.et_review).setText("Грязный салон")
        screen.findViewById<View>(R.id.btn_send_feedback).performClick()
        session.settle { standIn.state.feedbacks.isNotEmpty() }
        assertEquals("Грязный салон", standIn.state.feedbacks.single().get("message").asString)
        // Exactly one feedback is stored, with the typed text and three stars.
        assertEquals(3, standIn.state.feedbacks.single().get("rating").asInt)
    }

    @Test
    fun `add driver in the rent-control menu opens sign-in in add-driver mode, which invites the typed phone`() {
        rent("model-1")
        val card = openHome().cards().single()

        // The menu's second button asks for confirmation; that dialog's eighth button then opens
        // the sign-in screen.
        click(card.childFragmentManager, R.id.eighthActionButton) { card.menu(R.id.secondActionButton) }
        val auth = Robolectric.buildActivity(AuthActivity::class.java, nextScreen()).setup().get()
        // The phone is entered as a prefix and a number, with the number appended one character at
        // a time as typing would.
        auth.findViewById<EditText>(R.id.phonePrefixInput).setText("999")
        val number = auth.findViewById<EditText>(R.id.phoneNumberInput)
        "0000002".forEach { number.append(it.toString()) }
        auth.findViewById<TextView>(R.id.confirmButton).performClick()

        // the stand-in's invitation names its agreement, which the agreement screen opens
        val agreement = nextScreen()
        assertEquals(WebViewActivity::class.java.name, agreement.component!!.className)
        // The agreement URL must point to a PDF under /files/ whose name ends in digits.
        assertTrue(agreement.getStringExtra("url")!!.matches(Regex(".*/files/multidriver-multidriver-\\d+\\.pdf")))
    }

    @Test
    fun `the extended rent area is requested from the rent-control menu`() {
        rent("model-1")
        val card = openHome().cards().single()

        card.menu(R.id.thirdActionButton)
        // Waits until users/me/state reports a security task instead of JSON null.
        session.settle { !session.call("GET", "users/me/state").getAsJsonObject("data").get("lastSecurityTask").isJsonNull }

        assertEquals("ON_APPROVE", session.call("GET", "users/me/state").getAsJsonObject("data")
            .getAsJsonObject("lastSecurityTask").get("status").asString)
    }

    @Test
    fun `unlimited mileage is estimated and paid at checkout from the card, then cancelled`() {
        rent("model-1")
        val home = openHome()
        val card = home.cards().single()
        // the button (shown by the layout) offers the mileage once the card's services are loaded
        val services = card.getViewModel<CarsInteractor>()
        session.settle { services.serviceItems.value != null }
        assertEquals(View.VISIBLE, card.requireView().findViewById<View>(R.id.unlimitedMileage).visibility)

        click(card.childFragmentManager, R.id.eighthActionButton) { card.requireView().findViewById<View>(R.id.unlimitedMileage).touch() }
        val checkout = Robolectric.buildActivity(BookingPaymentConfirmationActivity::class.java, nextScreen()).setup().get()
        // An empty approve label means the checkout has not loaded yet.
        session.settle { checkout.findViewById<TextView>(R.id.btn_i_approve).text.toString() != "" }
        // Approving asks once more; that dialog's eighth button pays, and the confirmation screen
        // follows.
        click(checkout.supportFragmentManager, R.id.eighthActionButton) { checkout.findViewById<View>(R.id.btn_i_approve).performClick() }
        assertEquals(ServiceConfirmedActivity::class.java.name, nextScreen().component!!.className)
        // singleOrNull gives null when the order holds no UNLIMITED_MILEAGE service, which is how
        // the cancel is checked at the end.
        val mileage = { session.order().getAsJsonArray("services").map { it.asJsonObject }.singleOrNull { it.get("type").asString == "UNLIMITED_MILEAGE" } }
        // The bought mileage shows as a single entry in IN_PROGRESS.
        assertEquals("IN_PROGRESS", mileage()!!.getAsJsonArray("mileages").single().asJsonObject.get("status").asString)

        // the card, refreshed, offers the cancel of the bought mileage
        val refreshed = openHome().cards().single()
        // In the inner click, the mileage touch opens a dialog whose first button asks for the
        // cancel; the outer click confirms it with the eighth button.
        click(refreshed.childFragmentManager, R.id.eighthActionButton) {
            click(refreshed.childFragmentManager, R.id.firstActionButton) { refreshed.requireView().findViewById<View>(R.id.unlimitedMileage).touch() }
        }
        // Waits for the screen the cancel starts before the service is checked.
        nextScreen()
        assertEquals(null, mileage())
    }

    @Test
    fun `a washing is booked at a time slot from the rent-control menu and paid at checkout, then cancelled`() {
        rent("model-1")
        val card = openHome().cards().single()

        card.requireView().findViewById<View>(R.id.rentControl).touch()
        session.settle { card.childFragmentManager.fragments.any { it is RentControlDialog && it.view != null } }
        val wash = card.childFragmentManager.fragments.filterIsInstance<RentControlDialog>().single().requireView().findViewById<TextView>(R.id.washText)
        // The washing entry is tapped only once its text contains 900.
        session.settle { wash.text.contains("900") }
        wash.performClick()
        session.settle { card.childFragmentManager.fragments.any { it is DateChooserFragment && it.view != null } }
        // The date chooser is confirmed without changing its slot.
        card.childFragmentManager.fragments.filterIsInstance<DateChooserFragment>().single().requireView()
            .findViewById<View>(R.id.dateChooserConfirm).touch()
        val checkout = Robolectric.buildActivity(BookingPaymentConfirmationActivity::class.java, nextScreen()).setup().get()
        session.settle { checkout.findViewById<TextView>(R.id.btn_i_approve).text.toString() != "" }
        click(checkout.supportFragmentManager, R.id.eighthActionButton) { checkout.findViewById<View>(R.id.btn_i_approve).performClick() }
        assertEquals(ServiceConfirmedActivity::class.java.name, nextScreen().component!!.className)
        // As with mileage, singleOrNull yields null once the WASHING service is gone.
        val washing = { session.order().getAsJsonArray("services").map { it.asJsonObject }.singleOrNull { it.get("type").asString == "WASHING" } }
        assertEquals("ORDERED", washing()!!.get("status").asString)

        // the refreshed card's menu shows the ordered washing, whose dialog cancels it
        val refreshed = openHome().cards().single()
        // Innermost, the menu's washing entry, now ordered, opens a dialog whose second button
        // asks to cancel; the outer click's eighth button confirms it.
        click(refreshed.childFragmentManager, R.id.eighthActionButton) {
            click(refreshed.childFragmentManager, R.id.secondActionButton) {
                refreshed.requireView().findViewById<View>(R.id.rentControl).touch()
                session.settle { refreshed.childFragmentManager.fragments.any { it is RentControlDialog && it.view != null } }
                refreshed.childFragmentManager.fragments.filterIsInstance<RentControlDialog>().single().requireView()
                    .findViewById<View>(R.id.washText).performClick()
            }
        }
        nextScreen()
        assertEquals(null, washing())
    }

    /**
     * parkingState must be present, as JSON null when no parking runs. takeUnless turns that into
     * null, so settle and the asserts can test for null.
     */
    private val parking = { session.order().get("parkingState").takeUnless { it.isJsonNull }?.asJsonObject }

    @Test
    fun `the card's push offers parking in the car's zone or by the parking meter, which the status row finishes`() {
        rent("model-1")
        // With a push action, openHome passes index 0, so the push's dialog appears on the only
        // card.
        val home = openHome(PushAction.START_PARKING)
        val card = home.cards().single()

        // the push's dialog names the zone the car stands in; its parking-meter action starts a parking without one
        val dialogs = card.childFragmentManager
        session.settle { dialogs.fragments.any { it is ActionAlertDialog } }
        val start = dialogs.fragments.filterIsInstance<ActionAlertDialog>().single()
        assertEquals(card.getString(R.string.parking_number, "1001"), start.note)
        // The ninth button picks the parking meter; the confirmation's eighth button starts a
        // parking with no zone, stored as manual.
        click(dialogs, R.id.eighthActionButton) { start.requireView().findViewById<View>(R.id.ninthActionButton).performClick() }
        session.settle { parking() != null }
        assertEquals("manual", parking()!!.get("zone").asString)

        // once the card's orders carry it, the status row's dialog finishes it
        val orders = home.getViewModel<OrderViewModel>()
        // The status row is touched only once the view model's orders carry the parking.
        session.settle { orders.getOrders().single().parkingState != null }
        // Runs the main-thread work that follows the update before the row is touched.
        shadowOf(Looper.getMainLooper()).idle()
        // The status row's first button leads to a confirmation whose eighth button finishes the
        // parking.
        click(dialogs, R.id.eighthActionButton) {
            click(dialogs, R.id.firstActionButton) { card.requireView().findViewById<View>(R.id.callButton).touch() }
        }
        session.settle { parking() == null }
        assertEquals(null, parking())
    }

    @Test
    fun `a running parking is moved from its status row to the zone typed on the parking screen`() {
        rent("model-1")
        val car = session.order().getAsJsonObject("car").get("_id").asString
        // The parking is started at the backend before the home opens, so the card's first load
        // already shows it.
        session.call("PUT", "cars/$car/parking", json = """{"zone":"1001"}""")
        val card = openHome().cards().single()

        // the status row's change looks the car's zone up again; that dialog's change opens the parking screen
        val dialogs = card.childFragmentManager
        // Both dialogs are answered with their second button; the second dialog opens
        // ParkingLotActivity.
        click(dialogs, R.id.secondActionButton) {
            click(dialogs, R.id.secondActionButton) { card.requireView().findViewById<View>(R.id.callButton).touch() }
        }
        val screen = Robolectric.buildActivity(ParkingLotActivity::class.java, nextScreen()).setup().get()
        assertEquals(card.getString(R.string.parking_number, "1001"), screen.findViewById<TextView>(R.id.parkingNumber).text.toString())
        screen.findViewById<OtpView>(R.id.otpView).setText("1002")
        screen.findViewById<View>(R.id.confirmButton).performClick()
        // Confirming moves the parking and closes the screen, so the wait is on the finish.
        session.settle { screen.isFinishing }

        assertTrue(screen.isFinishing)
        assertEquals("1002", parking()!!.get("zone").asString)
        // the part parked in the first zone is charged
        assertTrue(session.call("GET", "users/me/transactions").getAsJsonArray("data")
            .any { it.asJsonObject.get("title").asString == "Парковка, зона 1001" })
    }

    @Test
    fun `an accepted delivered car's rent is cancelled from its card after the estimate`() {
        // The order is accepted but never started, so the home shows a DeliveryModelFragment for
        // it.
        session.call("PUT", "orders/${pickUp("model-1")}/carAcceptance", json = "{}")
        val home = openHome()
        val delivered = home.pages().filterIsInstance<DeliveryModelFragment>().single()

        click(delivered.childFragmentManager, R.id.secondActionButton) {
            delivered.requireView().findViewById<View>(R.id.controlButton).touch()
        }
        // The action is empty because the confirmation arrives on the home's manager from the
        // earlier click. click passes only if that dialog is added after its snapshot.
        click(home.supportFragmentManager, R.id.eighthActionButton) {}
        // Waits for the first history entry to leave DELIVERED, then checks that it ended as a
        // client cancel.
        session.settle { session.call("GET", "users/me/orderHistory").getAsJsonArray("data").first().asJsonObject.get("status").asString != "DELIVERED" }

        assertEquals("CANCELED_BY_CLIENT", session.call("GET", "users/me/orderHistory").getAsJsonArray("data").first().asJsonObject.get("status").asString)
    }

    @Test
    fun `an upcoming order opens on its status screen with the car and dates`() {
        val order = session.book("DELIVERY", 2 * 86400)

        // openOrderStart starts the status screen for the upcoming order, and nextScreen takes
        // that intent.
        ActiveOrdersPresenter().openOrderStart(app, session.orderData(order))
        val screen = Robolectric.buildActivity(ArrivalStatusActivity::class.java, nextScreen()).setup().get()

        assertEquals("Compact", screen.findViewById<TextView>(R.id.carNameText).text.toString())
        assertEquals("A 001 AA", screen.findViewById<TextView>(R.id.licensePlateText).text.toString())
    }

    @Test
    fun `after the status screen is recreated, the first instruction card's OK turns to the next card`() {
        ActiveOrdersPresenter().openOrderStart(app, session.orderData(session.book("DELIVERY", 2 * 86400)))
        // The controller is kept so that the same activity can be recreated below.
        val controller = Robolectric.buildActivity(ArrivalStatusActivity::class.java, nextScreen()).setup()
        // The instructions opened once, so the pager's cards exist when the screen is recreated.
        controller.get().findViewById<View>(R.id.instructionsButton).touch()
        val screen = controller.recreate().get()
        screen.findViewById<View>(R.id.instructionsButton).touch()
        val pager = screen.findViewById<ViewPager>(R.id.instructionsViewPager)
        val first = screen.supportFragmentManager.fragments.filterIsInstance<CardFragment>().single { it.text(R.id.titleId) == "Вовремя\nзавершите аренду" }
        first.requireView().findViewById<View>(R.id.okId).touch()
        assertEquals(1, pager.currentItem)
    }
}
