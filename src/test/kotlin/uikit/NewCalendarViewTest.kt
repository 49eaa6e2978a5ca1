package uikit

import android.view.MotionEvent
import android.view.View
import org.robolectric.RuntimeEnvironment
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
    private val monthStart = DateTime().withDayOfMonth(1).withTimeAtStartOfDay()
    private val offset = monthStart.dayOfWeek().get() - 1
    private val width = 700

    private fun calendar(marked: List<Selection>): Pair<NewCalendarView, MutableList<DateTime>> {
        val view = NewCalendarView(RuntimeEnvironment.getApplication())
        view.setMonth(0, null, null, marked)
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0)
        view.layout(0, 0, width, view.measuredHeight)
        val taps = mutableListOf<DateTime>()
        view.dateSelections.subscribe { taps.add(it) }
        return view to taps
    }

    /** Taps the middle of a day's cell (grid geometry of res values at mdpi: margin 16, text 20, row 48). */
    private fun NewCalendarView.tapDay(day: Int) {
        val cell = offset + day - 1
        val x = 16f + (cell % 7) * ((width - 32f) / 6)
        val y = ((ceil(cell / 7.0) + if (cell % 7 == 0) 1 else 0) * 48 + 40 - 24 - 10).toFloat()
        val up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0)
        onTouchEvent(up)
        up.recycle()
    }

    @Test
    fun `a tap on a marked day emits that day and a tap on another day emits nothing`() {
        // a range given backwards and with a time of day still marks whole days 10..12
        val (view, taps) = calendar(listOf(Selection(monthStart.plusDays(11).plusHours(15), monthStart.plusDays(9))))
        view.tapDay(11)
        view.tapDay(14)
        assertEquals(listOf(monthStart.plusDays(10)), taps)
    }

    @Test
    fun `a one-ended range marks its single day`() {
        val (view, taps) = calendar(listOf(Selection(monthStart.plusDays(15), null)))
        view.tapDay(16)
        view.tapDay(17)
        assertEquals(listOf(monthStart.plusDays(15)), taps)
    }
}
