/*
 * Robolectric tests for NewCalendarView, set to a month offset from the current one and laid out
 * at a width of 700 px. calendar() sets the marked selections, measures and lays out the view, and
 * records every date emitted by dateSelections. tapDay turns a day into a tap point from the grid
 * geometry. The tests check which taps emit dates, the height measured for a month with a
 * different row count, and that a range running past the month end draws one path.
 */
package uikit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import carsharing.anytime.calendar.NewCalendarView
import carsharing.anytime.calendar.Selection
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.ceil

@RunWith(RobolectricTestRunner::class)
class NewCalendarViewTest {
    /**
     * This is midnight on the first of the current month. Day n is plusDays(n - 1) from it.
     */
    private val monthStart = DateTime().withDayOfMonth(1).withTimeAtStartOfDay()
    /**
     * Joda's dayOfWeek is 1 for Monday, so this is the number of blank cells before day 1 in a
     * Monday-first grid.
     */
    private val offset = monthStart.dayOfWeek().get() - 1
    private val width = 700

    private fun calendar(marked: List<Selection>): Pair<NewCalendarView, MutableList<DateTime>> {
        val view = NewCalendarView(RuntimeEnvironment.getApplication())
        view.setMonth(0, null, null, marked)
        // A height spec of 0 is UNSPECIFIED with size 0, which lets the view take its height from
        // its rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0)
        view.layout(0, 0, width, view.measuredHeight)
        val taps = mutableListOf<DateTime>()
        view.dateSelections.subscribe { taps.add(it) }
        return view to taps
    }

    /** Taps the middle of a day's cell (grid geometry of res values at mdpi: margin 16, text 20, row 48). */
    private fun NewCalendarView.tapDay(day: Int) {
        val cell = offset + day - 1
        // Columns start at the 16 px margin and are (700 - 32) / 6 ≈ 111.3 px apart. Cell 9 falls
        // in column 2, at x ≈ 238.7.
        val x = 16f + (cell % 7) * ((width - 32f) / 6)
        // The row index is ceil(cell / 7), plus one when the cell opens a week. y is that index
        // times 48, plus the 40 header, minus 24 and 10. For cell 9 that is 2 * 48 + 40 - 34 =
        // 102, and for cell 0 it is 54.
        val y = ((ceil(cell / 7.0) + if (cell % 7 == 0) 1 else 0) * 48 + 40 - 24 - 10).toFloat()
        val up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0)
        onTouchEvent(up)
        up.recycle()
    }

    @Test
    fun `a tap on a marked day emits that day and a tap on another day emits nothing`() {
        // a range given backwards and with a time of day still marks whole days 10..12
        val (view, taps) = calendar(listOf(Selection(monthStart.plusDays(11).plusHours(15), monthStart.plusDays(9))))
        // Day 11 lies inside the marked range and should emit its start-of-day date. Day 14 lies
        // outside the range and must emit nothing.
        view.tapDay(11)
        view.tapDay(14)
        assertEquals(listOf(monthStart.plusDays(10)), taps)
    }

    @Test
    fun `a one-ended range marks its single day`() {
        // A selection with no end marks only day 16 (plusDays(15)), so the tap on 17 emits
        // nothing.
        val (view, taps) = calendar(listOf(Selection(monthStart.plusDays(15), null)))
        view.tapDay(16)
        view.tapDay(17)
        assertEquals(listOf(monthStart.plusDays(15)), taps)
    }

    /** Week rows of the month [months] after this one, as the view counts them. */
    private fun rows(months: Int): Int {
        val month = monthStart.plusMonths(months)
        // This counts rows the same way as the view: days in the month plus the blank cells before
        // day 1, divided by 7 and rounded up.
        return ceil((month.dayOfMonth().maximumValue + month.dayOfWeek().get() - 1) / 7.0).toInt()
    }

    @Test
    fun `a month of other rows set on a laid-out view is measured to its own rows`() {
        val (view, _) = calendar(emptyList())
        // Picks the first of the next twelve months whose row count differs from this month's, so
        // measuring again must change the height.
        val other = (1..12).first { rows(it) != rows(0) }
        view.setMonth(other, null, null, null)
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0)
        // The expected height is 48 per row plus the 40 header.
        assertEquals(rows(other) * 48 + 40, view.measuredHeight)
    }

    @Test
    fun `a range going on past the month end from its last day is filled once`() {
        val month = monthStart.plusMonths(1)
        val last = month.dayOfMonth().maximumValue
        val view = NewCalendarView(RuntimeEnvironment.getApplication())
        // The range starts on the last day of next month and ends in the month after it, so only
        // that one day of the shown month falls inside it.
        view.setMonth(1, Selection(month.withDayOfMonth(last), month.plusMonths(1).plusDays(2)), null, null)
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0)
        view.layout(0, 0, width, view.measuredHeight)
        val canvas = Canvas(Bitmap.createBitmap(width, view.measuredHeight, Bitmap.Config.ARGB_8888))
        // pathPaintHistoryCount counts drawPath calls on the shadow canvas, and exactly one is
        // expected.
        view.draw(canvas)
        // one band, from the last day on to the right edge (the rest of the view draws circles and text)
        assertEquals(1, shadowOf(canvas).pathPaintHistoryCount)
    }
}
