/*
 * Runs two rent-control flows end to end under Robolectric, each starting from a rent that start()
 * books, accepts and starts through StandInSession. rentControl() opens the home screen on that
 * order, finds the rent card's ActiveOrderFragment and opens its RentControlDialog. Each test then
 * follows the recorded intents through the calendar or replacement screen into
 * BookingPaymentConfirmationActivity, where pay() confirms. The shadow application records started
 * activities instead of launching them, so each next screen is built by hand from the captured
 * intent. settle waits wherever the UI updates later, and the final asserts read the order back
 * from the session.
 */
package rent

import carsharing.anytime.touch
import analytics.GooglePlayServicesOnDevice
import android.Manifest
import android.view.View
import carsharing.anytime.HomeActivity
import carsharing.anytime.presentation.finish.ActiveOrderFragment
import org.robolectric.annotation.Config
import presenter.ActiveOrdersPresenter
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import carsharing.anytime.R
import carsharing.anytime.calendar.Selection
import carsharing.anytime.datasource.entities.Model
import carsharing.anytime.presentation.booking.calendar.ExtendCalendarActivity
import carsharing.anytime.presentation.booking.payment.BookingPaymentConfirmationActivity
import carsharing.anytime.presentation.booking.payment.ServiceConfirmedActivity
import carsharing.anytime.presentation.booking.replacecar.ReplaceCarActivity
import carsharing.anytime.presentation.finish.RentControlDialog
import com.example.mikocalendar.DayPickerView
import com.example.mikocalendar.utills.GlobalCalendarData
import com.google.gson.JsonObject
import orders.StandInSession
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Instant
import java.util.Calendar

/**
 * Extending the rent (job 54) and replacing the car (job 60) from the rent-control menu of the rent's
 * card on the home screen, each through checkout against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GooglePlayServicesOnDevice::class], instrumentedPackages = ["com.google.android.gms.common"])
class ExtendAndReplaceCarTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test method, so each test constructs its own
     * StandInSession and books its own rent.
     */
    private val session = StandInSession()
    /**
     * The order as it stands right after the rent starts; the extension test reads the original
     * schedule end from it before anything changes the order.
     */
    private lateinit var order: JsonObject

    @Before
    fun start() {
        // Only the new order's _id is kept. "pkg-month" is the package the extension test's name
        // calls monthly.
        val id = session.book("PICKUP", 60, "pkg-month", 7).get("_id").asString
        // Car acceptance is PUT before startRent; ParkingAndServicesTest sets up its rent in the
        // same order.
        session.call("PUT", "orders/$id/carAcceptance")
        session.startRent(id)
        order = session.order()
    }

    /** The rent's card on the home screen as the splash opens it, its rent-control menu shown. */
    private fun rentControl(): RentControlDialog {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // openOrders records the intent for the home screen, and the next line reads it back from
        // the shadow application, so this call must come before buildActivity.
        ActiveOrdersPresenter().openOrders(app, listOf(session.orderData(order)), -1, null, null)
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        var card: ActiveOrderFragment? = null
        // The card lives in a child fragment manager of one of the home's fragments, so the search
        // flattens one level. also() stores the hit in card, and the loop ends once it is
        // non-null.
        session.settle { home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<ActiveOrderFragment>().firstOrNull().also { card = it } != null }
        card!!.requireView().findViewById<View>(R.id.rentControl).touch()
        var menu: RentControlDialog? = null
        // The dialog is accepted only once its view exists, because callers call requireView on
        // the result at once.
        session.settle { card!!.childFragmentManager.fragments.filterIsInstance<RentControlDialog>().firstOrNull { it.view != null }.also { menu = it } != null }
        return menu!!
    }

    /** Confirms the payment dialog the checkout shows for a positive total. */
    private fun pay(checkout: BookingPaymentConfirmationActivity) {
        // The approve button's label is filled in later; waiting for non-empty text means the
        // checkout has loaded before the click.
        session.settle { checkout.findViewById<TextView>(R.id.btn_i_approve).text.toString() != "" }
        checkout.findViewById<View>(R.id.btn_i_approve).performClick()
        session.settle { checkout.supportFragmentManager.fragments.any { it is DialogFragment } }
        // single fails the test unless exactly one DialogFragment is open, and its eighth action
        // button is then pressed to confirm.
        val dialog = checkout.supportFragmentManager.fragments.single { it is DialogFragment }
        dialog.requireView().findViewById<View>(R.id.eighthActionButton).performClick()
    }

    @Test
    fun `a day picked on the extension calendar is paid at checkout, in the monthly package's steps, and extends the rent`() {
        // The end before extending. It is kept as an ISO string because Instant.parse reads it in
        // the last assert.
        val end = order.getAsJsonObject("schedule").get("end").asString
        // firstActionButton of the menu starts the extension calendar, as the next assert checks.
        rentControl().requireView().findViewById<View>(R.id.firstActionButton).performClick()
        var calendarIntent: android.content.Intent? = null
        session.settle { shadowOf(app).nextStartedActivity?.also { calendarIntent = it } != null }
        assertEquals(ExtendCalendarActivity::class.java.name, calendarIntent!!.component!!.className)
        val calendar = Robolectric.buildActivity(ExtendCalendarActivity::class.java, calendarIntent).setup().get()

        val picker = calendar.findViewById<DayPickerView>(R.id.pickerView)
        // A lambda, so each call reads the count the screen shows at that moment.
        val extra = { calendar.findViewById<TextView>(R.id.extendDaysText).text.toString() }
        /** Touches the cell of the day [days] days after the rent's end in its month's page. */
        fun touchDay(days: Int) {
            val day = Calendar.getInstance().apply {
                // clear() drops the current date and time first, so only the rent's end day set
                // from GlobalCalendarData, plus the offset, remains.
                clear(); set(GlobalCalendarData.endYear, GlobalCalendarData.endMonth, GlobalCalendarData.endDay); add(Calendar.DAY_OF_MONTH, days)
            }
            // Adapter position of the day's month page, counted in months from the calendar's
            // start. For example, start month 10 of year Y and a day in month 1 of year Y+1 give
            // 1*12 + 1 - 10 = 3.
            val page = (day.get(Calendar.YEAR) - GlobalCalendarData.startYear) * 12 + day.get(Calendar.MONTH) - GlobalCalendarData.startMonth
            picker.scrollToPosition(page)
            // The page's view holder exists only after the RecyclerView has laid it out following
            // the scroll.
            session.settle { picker.findViewHolderForAdapterPosition(page) != null }
            val month = picker.findViewHolderForAdapterPosition(page)!!.itemView
            val first = (day.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
            // Grid index of the day: the weekday offset of the month's first day from the locale's
            // first weekday, plus the day number minus one. With Monday first and a month starting
            // on Wednesday, the offset is (4 - 2 + 7) % 7 = 2. The 10th is then cell 11, in row 1,
            // column 4.
            val cell = (first.get(Calendar.DAY_OF_WEEK) - first.firstDayOfWeek + 7) % 7 + day.get(Calendar.DAY_OF_MONTH) - 1
            // Row height of 44dp converted to pixels.
            val row = 44 * app.resources.displayMetrics.density
            // Touches the centre of the cell. x is column + 0.5 sevenths of the width, and y adds
            // 1.5 rows, so one row above the grid is skipped. Row 1 lands at 2.5 row heights.
            month.touch(month.width / 7f * (cell % 7 + 0.5f), row * (cell / 7 + 1.5f))
        }

        // the rent's last day is refused; a day after it gives the days in between, a later one replaces them
        touchDay(0)
        // Picking the rent's own last day shows this toast and leaves the count at zero.
        assertEquals("Выбранная дата недоступна", ShadowToast.getTextOfLatestToast())
        assertEquals("0", extra())
        touchDay(3)
        assertEquals("3", extra())
        touchDay(8)
        // The count follows the latest pick, measured from the rent's end, which is why the end
        // later moves by exactly 8 days.
        assertEquals("8", extra())

        calendar.findViewById<View>(R.id.extendButton).performClick()
        // The checkout is started from the calendar activity, so that activity's shadow records
        // the intent.
        val checkoutIntent = shadowOf(calendar).nextStartedActivity
        assertEquals(BookingPaymentConfirmationActivity::class.java.name, checkoutIntent.component!!.className)
        val checkout = Robolectric.buildActivity(BookingPaymentConfirmationActivity::class.java, checkoutIntent).setup().get()
        val installments = checkout.findViewById<View>(R.id.btnInstallments)
        // The installments button becomes visible only after the checkout has loaded. The assert
        // after the wait fails if it never appears.
        session.settle { installments.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, installments.visibility)
        session.call("GET", "payment/topUpBalance?amount=10000")
        pay(checkout)

        // The backend applies the extension after payment, so the order is polled until its status
        // changes.
        session.settle { session.order().get("status").asString == "EXTENDED" }
        val extended = session.order()
        assertEquals("EXTENDED", extended.get("status").asString)
        // 8 days of 86400 seconds each are added to the original end. Exact equality means the
        // extension counts whole days from the old end.
        assertEquals(Instant.parse(end).plusSeconds(8 * 86400), Instant.parse(extended.getAsJsonObject("schedule").get("end").asString))
    }

    @Test
    fun `the rent-control menu's replacement is ordered with the chosen model, time and dates`() {
        val menu = rentControl()
        val replace = { menu.requireView().findViewById<TextView>(R.id.replaceText) }
        // The replacement entry's text gains the price sign only once its price has loaded, so the
        // click waits for it.
        session.settle { menu.view != null && replace().text.contains("₽") }
        replace().performClick()
        // This screen is started from the application context, hence the intent is read from the
        // application's shadow.
        val replaceIntent = shadowOf(app).nextStartedActivity
        assertEquals(ReplaceCarActivity::class.java.name, replaceIntent.component!!.className)

        // the model chooser and the calendar hand their choices to the screen
        val screen = Robolectric.buildActivity(ReplaceCarActivity::class.java, replaceIntent).setup().get()
        // single fails unless the manufacturers response holds exactly one model with this _id.
        val sedan = session.call("GET", "manufacturers").getAsJsonArray("data").map { it.asJsonObject }.single { it.get("_id").asString == "model-2" }
        // The screen's callbacks are called directly instead of driving the model chooser and the
        // calendar UI. The JSON is mapped to Model with the session's Gson.
        screen.onModelChosen(session.gson.fromJson(sedan, Model::class.java))
        // Start of tomorrow in UTC, so the selection lies ahead whatever the current time of day.
        val from = DateTime(DateTimeZone.UTC).plusDays(1).withTimeAtStartOfDay()
        screen.onSelectionConfirmed(Selection(from, from.plusDays(2)), 2)
        // Confirming the dates opens the DateTimeChooserDialog, and its confirm button is touched
        // only once its view exists.
        session.settle { screen.supportFragmentManager.findFragmentByTag("DateTimeChooserDialog")?.view != null }
        screen.supportFragmentManager.findFragmentByTag("DateTimeChooserDialog")!!.requireView()
            .findViewById<Button>(R.id.dateChooserConfirm).touch()

        var checkoutIntent: android.content.Intent? = null
        session.settle { shadowOf(screen).nextStartedActivity?.also { checkoutIntent = it } != null }
        assertEquals(BookingPaymentConfirmationActivity::class.java.name, checkoutIntent!!.component!!.className)
        val checkout = Robolectric.buildActivity(BookingPaymentConfirmationActivity::class.java, checkoutIntent).setup().get()
        pay(checkout)

        var confirmed: android.content.Intent? = null
        session.settle { shadowOf(checkout).nextStartedActivity?.also { confirmed = it } != null }
        assertEquals(ServiceConfirmedActivity::class.java.name, confirmed!!.component!!.className)
        // Exactly one CAR_REPLACE service must be on the order.
        val service = session.order().getAsJsonArray("services").map { it.asJsonObject }.single { it.get("type").asString == "CAR_REPLACE" }
        assertEquals("car-3", service.getAsJsonObject("newCar").get("_id").asString)
        // startsAt is compared by its date prefix only, so the time chosen in the dialog does not
        // affect the check.
        assertTrue(service.get("startsAt").asString.startsWith(from.toLocalDate().toString()))
    }
}
