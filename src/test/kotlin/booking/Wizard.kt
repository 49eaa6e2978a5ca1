/*
 * Drives a booking screen through its phases in a Robolectric test by finding views and tapping
 * them: a model, a package card, a date range, a delivery place, then the contract. The top-level
 * pay does the same on the checkout screen. Each step first waits with awaitMain for the views or
 * text it needs and only then touches, so a step can be called as soon as the previous tap has
 * been made. Pager pages and calendar days are reached by moving the pager or list first, because
 * only attached views can be found or tapped.
 */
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
import carsharing.anytime.touch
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
        // Kept as a lambda so the search reruns on every check, since the model lists fill in
        // after loading. It scans the rows of every models_recycler in the window, across all
        // attached pages, and picks the first whose nameTextView equals name.
        val item = {
            lists(screen.window.decorView).flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }
                .firstOrNull { it.findViewById<TextView>(R.id.nameTextView)?.text == name }
        }
        // The search runs again after the wait so it returns the row that now exists. The !! holds
        // once the wait has ended on a match.
        awaitMain { item() != null }
        val row = item()!!
        // The row's parent is its RecyclerView and that list's parent is the pager. The casts hold
        // only while each models list is itself a page of the ViewPager.
        swipeTo(row.parent.parent as ViewPager, row.parent as View)
        row.touch()
    }

    /**
     * A depth-first walk of the view tree. A matching models_recycler is returned as it is and its
     * children are not searched. Any other ViewGroup adds the lists found in its children, and
     * leaf views add nothing.
     */
    private fun lists(view: View): List<RecyclerView> = when {
        view is RecyclerView && view.id == R.id.models_recycler -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** PACKAGE: the card of the package titled [title]. */
    fun pkg(title: String) {
        // The pager may be absent, or may not yet hold the card, so both are null-checked. Only
        // the pages the pager currently has as children are searched.
        awaitMain { screen.findViewById<ViewPager>(R.id.subscriptions_pager)?.let { pager -> card(pager, title) } != null }
        val pager = screen.findViewById<ViewPager>(R.id.subscriptions_pager)
        val card = card(pager, title)!!
        swipeTo(pager, card)
        card.findViewById<View>(R.id.btn_choose).touch()
    }

    /** DATE: the first and last day tapped in the calendar, [days] between them, then confirmed. */
    fun dates(start: DateTime, days: Int) {
        // The price lambda reads the current text again on each call.
        val price = { screen.findViewById<TextView>(R.id.priceText)?.text?.toString() }
        // The wait ends when a price is shown that is not the zero-ruble format, meaning prices
        // have loaded before any day is tapped.
        awaitMain { price() != null && price() != screen.getString(R.string.ruble_format, 0) }
        tapDay(screen.findViewById(R.id.calendarList), start)
        // The reset button appears once a first day is chosen. The second tap waits for it so it
        // is read as the range's end.
        awaitMain { screen.findViewById<View>(R.id.resetButton).visibility == View.VISIBLE }
        tapDay(screen.findViewById(R.id.calendarList), start.plusDays(days))
        // The day count's text must begin with the number of days, for example "3" when days is 3.
        awaitMain { screen.findViewById<TextView>(R.id.daysCountText).text.startsWith("$days") }
        val confirm = screen.findViewById<Button>(R.id.confirmButton)
        awaitMain { confirm.isEnabled }
        confirm.touch()
    }

    /** PLACE: an address found by the place search (the map never becomes ready here) and its first delivery time. */
    fun place(query: String) {
        awaitMain { screen.findViewById<View>(R.id.placeSearchContainer) != null }
        screen.findViewById<EditText>(R.id.editTextAutocomplete).setText(query)
        val predictions = screen.findViewById<RecyclerView>(R.id.rv_autocomplete_predictions)
        awaitMain { predictions.adapter!!.itemCount > 0 && predictions.childCount > 0 }
        predictions.getChildAt(0).touch()
        val times = screen.findViewById<LinearLayout>(R.id.deliveryTimesList)
        awaitMain { times.childCount > 0 }
        times.getChildAt(0).touch()
    }

    /** CONTRACT: accepted once its button shows. */
    fun accept() {
        val accept = screen.findViewById<Button>(R.id.acceptContractButton)
        awaitMain { accept.visibility == View.VISIBLE }
        accept.touch()
    }

    /** Swipes [pager] on until [page] shows from its start. */
    private fun swipeTo(pager: ViewPager, page: View) = repeat(pager.adapter!!.count) {
        // Each of the adapter's count passes moves one page forward, without animation, while the
        // page's left edge still lies right of the pager's scroll position plus its start padding.
        // After that, the passes do nothing. Example: page.left 2000, scrollX 0 and padding 0 give
        // a move; when scrollX reaches 2000 the moves stop.
        if (page.left - pager.scrollX > pager.paddingStart) pager.setCurrentItem(pager.currentItem + 1, false)
    }

    /**
     * Only the pager's direct children are checked, by their title_subscription text.
     */
    private fun card(pager: ViewGroup, title: String): View? = (0 until pager.childCount).map { pager.getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.title_subscription)?.text == title }

    /** Taps the day's cell in its month's view, where the view draws it. */
    private fun tapDay(list: RecyclerView, day: DateTime) {
        // Gives the list position of the day's month, counted from the first day of the current
        // month, so position 0 is this month. Example: today in May and a day in July give 2.
        val month = Months.monthsBetween(DateTime().withDayOfMonth(1).withTimeAtStartOfDay(), day.withDayOfMonth(1)).months
        list.scrollToPosition(month)
        awaitMain { list.findViewHolderForAdapterPosition(month) != null }
        val view = list.findViewHolderForAdapterPosition(month)!!.itemView as NewCalendarView
        val res = view.resources
        val textSize = res.getDimension(R.dimen.new_text_size_month)
        val edge = res.getDimension(R.dimen.edge_horizontal_margin)
        // The zero-based cell in the month grid is the weekday offset of the 1st (Joda numbers
        // Monday as 1) plus the day minus one. Example: a month starting on Wednesday (3) and day
        // 10 give 2 + 9 = 11, which is column 4, row 1.
        val cell = day.withDayOfMonth(1).dayOfWeek - 1 + day.dayOfMonth - 1
        // The seven columns are spread from edge to width minus edge in six equal steps. Column 4
        // is edge + 4·(width − 2·edge)/6.
        val x = edge + (cell % 7) * (view.width - 2 * edge) / 6
        // Below a header two text sizes tall, y lands in the middle of the cell's row. Row 1 gives
        // textSize·2 + 1.5·row_height.
        val y = textSize * 2 + (cell / 7 + 0.5f) * res.getDimension(R.dimen.row_height)
        // Only an ACTION_UP is given, straight to the calendar view's onTouchEvent, in the view's
        // own coordinates rather than through the window.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
    }
}

/** Approves the checkout's estimate and confirms its payment dialog. */
fun pay(checkout: BookingPaymentConfirmationActivity) {
    val approve = checkout.findViewById<TextView>(R.id.btn_i_approve)
    // Approval is tapped only once the button has a click listener, because before that a tap
    // would do nothing.
    awaitMain { approve.hasOnClickListeners() }
    approve.touch()
    // The payment dialog is found through any attached fragment whose view holds
    // eighthActionButton. The next line taps the first such button.
    awaitMain { checkout.supportFragmentManager.fragments.any { it.view?.findViewById<View>(R.id.eighthActionButton) != null } }
    checkout.supportFragmentManager.fragments.mapNotNull { it.view?.findViewById<View>(R.id.eighthActionButton) }.first().touch()
}
