package booking

import android.Manifest
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.repository.AuthRemoteSource
import carsharing.anytime.R
import carsharing.anytime.calendar.NewCalendarView
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.presentation.booking.PlaceActivity
import carsharing.anytime.presentation.booking.payment.BookingPaymentConfirmationActivity
import carsharing.anytime.presentation.splash.SplashActivity
import carsharing.anytime.standIn
import carsharing.anytime.utils.ActivityHelper
import org.joda.time.DateTime
import org.joda.time.Months
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.awaitMain

/**
 * The booking jobs (29-36) from the screen the nav hub opens for a signed-in user: the wizard's
 * fragments are walked by their views, and the checkout it opens estimates and creates the order.
 */
@RunWith(RobolectricTestRunner::class)
class BookingFromStartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun `a model, package, dates, place and contract lead to checkout, whose order reaches the user's state`() {
        val api = GlobalContext.get().get<AuthRemoteSource>()
        api.requestSmsCode(PHONE).blockingGet()
        TokenHolder.token = api.authorize(PHONE, standIn.sentCode(PHONE)!!).blockingGet().body()!!.authToken!!.accessToken
        ActivityHelper(app).token = TokenHolder.token
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        val screen = Robolectric.buildActivity(PlaceActivity::class.java, PlaceActivity.newIntent(app)).setup().get()

        // MODEL: a model of the first category
        awaitMain { (screen.findViewById<RecyclerView>(R.id.models_recycler)?.childCount ?: 0) > 0 }
        screen.findViewById<RecyclerView>(R.id.models_recycler).getChildAt(0).performClick()

        // PACKAGE: the daily package's card
        awaitMain { screen.findViewById<ViewPager>(R.id.subscriptions_pager)?.let { pager -> card(pager, "Daily") } != null }
        card(screen.findViewById(R.id.subscriptions_pager), "Daily")!!.findViewById<View>(R.id.btn_choose).performClick()

        // DATE: two days offered by the calendar, then confirm
        val price = { screen.findViewById<TextView>(R.id.priceText)?.text?.toString() }
        awaitMain { price() != null && price() != screen.getString(R.string.ruble_format, 0) }
        val start = DateTime().withTimeAtStartOfDay().plusDays(2)
        tapDay(screen.findViewById(R.id.calendarList), start)
        awaitMain { screen.findViewById<View>(R.id.resetButton).visibility == View.VISIBLE }
        tapDay(screen.findViewById(R.id.calendarList), start.plusDays(3))
        awaitMain { screen.findViewById<TextView>(R.id.daysCountText).text.startsWith("3") }
        val confirm = screen.findViewById<Button>(R.id.confirmButton)
        awaitMain { confirm.isEnabled }
        confirm.performClick()

        // PLACE: an address found by the place search (the map never becomes ready here)
        awaitMain { screen.findViewById<View>(R.id.placeSearchContainer) != null }
        screen.findViewById<EditText>(R.id.editTextAutocomplete).setText("Тверская 7")
        val predictions = screen.findViewById<RecyclerView>(R.id.rv_autocomplete_predictions)
        awaitMain { predictions.adapter!!.itemCount > 0 && predictions.childCount > 0 }
        predictions.getChildAt(0).performClick()
        val times = screen.findViewById<LinearLayout>(R.id.deliveryTimesList)
        awaitMain { times.childCount > 0 }
        times.getChildAt(0).performClick()

        // CONTRACT: accepting it opens the checkout
        val accept = screen.findViewById<Button>(R.id.acceptContractButton)
        awaitMain { accept.visibility == View.VISIBLE }
        accept.performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(BookingPaymentConfirmationActivity::class.java.name, next.component!!.className)

        val checkout = Robolectric.buildActivity(BookingPaymentConfirmationActivity::class.java, next).setup().get()
        val approve = checkout.findViewById<TextView>(R.id.btn_i_approve)
        awaitMain { approve.hasOnClickListeners() }
        approve.performClick()
        awaitMain { checkout.supportFragmentManager.fragments.any { it.view?.findViewById<View>(R.id.eighthActionButton) != null } }
        checkout.supportFragmentManager.fragments.mapNotNull { it.view?.findViewById<View>(R.id.eighthActionButton) }.first().performClick()
        // once the order is made the app starts again at its splash; the estimate shown was its cost
        awaitMain { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(1, orders().size())
        val cost = orders()[0].asJsonObject.getAsJsonObject("cost").get("amount").asInt
        assertEquals(checkout.getString(R.string.cost_value, cost), checkout.findViewById<TextView>(R.id.tv_cost).text.toString())
    }

    private fun orders() = BookingBackend().get("users/me/state").getAsJsonObject("data").getAsJsonArray("orders")

    private fun card(pager: ViewGroup, title: String): View? = (0 until pager.childCount).map { pager.getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.title_subscription)?.text == title }

    /** Taps the day's cell in its month's view, where the view draws it. */
    private fun tapDay(list: RecyclerView, day: DateTime) {
        val month = Months.monthsBetween(DateTime().withDayOfMonth(1).withTimeAtStartOfDay(), day.withDayOfMonth(1)).months
        list.scrollToPosition(month)
        awaitMain { list.findViewHolderForAdapterPosition(month) != null }
        val view = list.findViewHolderForAdapterPosition(month)!!.itemView as NewCalendarView
        val res = view.resources
        val textSize = res.getDimension(R.dimen.new_text_size_month)
        val edge = res.getDimension(R.dimen.edge_horizontal_margin)
        val cell = day.withDayOfMonth(1).dayOfWeek - 1 + day.dayOfMonth - 1
        val x = edge + (cell % 7) * (view.width - 2 * edge) / 6
        val y = textSize * 2 + (cell / 7 + 0.5f) * res.getDimension(R.dimen.row_height)
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
    }

    companion object {
        const val PHONE = "79990000001"
    }
}
