package booking

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import carsharing.anytime.R
import carsharing.anytime.calendar.NewCalendarView
import carsharing.anytime.presentation.booking.PlaceActivity
import carsharing.anytime.presentation.booking.payment.BookingPaymentConfirmationActivity
import org.joda.time.DateTime
import org.joda.time.Months
import start.awaitMain

/** The booking wizard's phases walked by their views on its screen. */
class Wizard(private val screen: PlaceActivity) {

    /** MODEL: the model named [name], in whichever category's page it shows. */
    fun model(name: String) {
        val item = {
            lists(screen.window.decorView).flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }
                .firstOrNull { it.findViewById<TextView>(R.id.nameTextView)?.text == name }
        }
        awaitMain { item() != null }
        item()!!.performClick()
    }

    private fun lists(view: View): List<RecyclerView> = when {
        view is RecyclerView && view.id == R.id.models_recycler -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** PACKAGE: the card of the package titled [title]. */
    fun pkg(title: String) {
        awaitMain { screen.findViewById<ViewPager>(R.id.subscriptions_pager)?.let { pager -> card(pager, title) } != null }
        card(screen.findViewById(R.id.subscriptions_pager), title)!!.findViewById<View>(R.id.btn_choose).performClick()
    }

    /** DATE: the first and last day tapped in the calendar, [days] between them, then confirmed. */
    fun dates(start: DateTime, days: Int) {
        val price = { screen.findViewById<TextView>(R.id.priceText)?.text?.toString() }
        awaitMain { price() != null && price() != screen.getString(R.string.ruble_format, 0) }
        tapDay(screen.findViewById(R.id.calendarList), start)
        awaitMain { screen.findViewById<View>(R.id.resetButton).visibility == View.VISIBLE }
        tapDay(screen.findViewById(R.id.calendarList), start.plusDays(days))
        awaitMain { screen.findViewById<TextView>(R.id.daysCountText).text.startsWith("$days") }
        val confirm = screen.findViewById<Button>(R.id.confirmButton)
        awaitMain { confirm.isEnabled }
        confirm.performClick()
    }

    /** PLACE: an address found by the place search (the map never becomes ready here) and its first delivery time. */
    fun place(query: String) {
        awaitMain { screen.findViewById<View>(R.id.placeSearchContainer) != null }
        screen.findViewById<EditText>(R.id.editTextAutocomplete).setText(query)
        val predictions = screen.findViewById<RecyclerView>(R.id.rv_autocomplete_predictions)
        awaitMain { predictions.adapter!!.itemCount > 0 && predictions.childCount > 0 }
        predictions.getChildAt(0).performClick()
        val times = screen.findViewById<LinearLayout>(R.id.deliveryTimesList)
        awaitMain { times.childCount > 0 }
        times.getChildAt(0).performClick()
    }

    /** CONTRACT: accepted once its button shows. */
    fun accept() {
        val accept = screen.findViewById<Button>(R.id.acceptContractButton)
        awaitMain { accept.visibility == View.VISIBLE }
        accept.performClick()
    }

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
}

/** Approves the checkout's estimate and confirms its payment dialog. */
fun pay(checkout: BookingPaymentConfirmationActivity) {
    val approve = checkout.findViewById<TextView>(R.id.btn_i_approve)
    awaitMain { approve.hasOnClickListeners() }
    approve.performClick()
    awaitMain { checkout.supportFragmentManager.fragments.any { it.view?.findViewById<View>(R.id.eighthActionButton) != null } }
    checkout.supportFragmentManager.fragments.mapNotNull { it.view?.findViewById<View>(R.id.eighthActionButton) }.first().performClick()
}
