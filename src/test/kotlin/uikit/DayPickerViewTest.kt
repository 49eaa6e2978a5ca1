/*
 * Robolectric test of range selection in DayPickerView, driven by synthetic touches on its first
 * page. A recording CalendarController collects start-day callbacks and keeps the last range it
 * was given. tapDay turns a day of the current month into a tap point on the laid-out page. The
 * test taps in sequence to start a range, finish it and restart it.
 */
package uikit

import android.view.MotionEvent
import android.view.View
import com.example.mikocalendar.DayPickerView
import com.example.mikocalendar.ExtendMonthAdapter
import control.CalendarController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DayPickerViewTest {

    /**
     * This controller records calls instead of acting on them, and its getMaxYear is one past the
     * current year.
     */
    private class Controller : CalendarController {
        val starts = mutableListOf<Triple<Int, Int, Int>>()
        var range: ExtendMonthAdapter.SelectedDays<ExtendMonthAdapter.CalendarDay>? = null
        override fun getMaxYear() = Calendar.getInstance().get(Calendar.YEAR) + 1
        override fun onDaySelected(year: Int, month: Int, day: Int) { starts.add(Triple(year, month, day)) }
        override fun onRangeSelected(selectedDays: ExtendMonthAdapter.SelectedDays<ExtendMonthAdapter.CalendarDay>) { range = selectedDays }
    }

    private val year = Calendar.getInstance().get(Calendar.YEAR)
    private val month = Calendar.getInstance().get(Calendar.MONTH)

    /** Taps a day of the month page: a title row, then week rows of equal height (page height / (rows + 1)). */
    private fun View.tapDay(day: Int) {
        val first = Calendar.getInstance().apply { clear(); set(year, month, 1) }
        // This counts the blank cells before day 1: the weekday minus the locale's first weekday,
        // wrapped into 0..6. For example, a month starting on a Wednesday (4) with Sunday first
        // (1) gives (4-1+7)%7 = 3.
        val offset = (first.get(Calendar.DAY_OF_WEEK) - first.firstDayOfWeek + 7) % 7
        // The number of week rows is ceil((offset + days) / 7), and one more row is added for the
        // title. With offset 3 and 31 days, (34+6)/7 = 5 week rows, 6 rows in all, so 2000 px
        // gives about 333 px a row.
        val rowHeight = height / ((offset + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 + 1f)
        val cell = offset + day - 1
        // x lies 5 px into the cell's column. y is the middle of the cell's week row, shifted down
        // one row for the title (row index + 1.5). Only ACTION_UP is sent.
        val up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width / 7f * (cell % 7) + 5, rowHeight * (cell / 7 + 1.5f), 0)
        onTouchEvent(up)
        up.recycle()
    }

    @Test
    fun `two taps on the current month select a range, an earlier tap restarts it`() {
        val picker = DayPickerView(themedContext())
        val controller = Controller()
        picker.setController(controller)
        // The exact 700 by 2000 measure and layout give the page a real size, which tapDay's
        // geometry divides up.
        picker.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        picker.layout(0, 0, 700, 2000)
        val page = picker.getChildAt(0)

        // The tap on 10 starts a range and the tap on 12 ends it. The controller should see 10 as
        // the start and receive the range 10..12.
        page.tapDay(10)
        page.tapDay(12)
        assertEquals(Triple(year, month, 10), controller.starts.first())
        val range = controller.range!!
        assertEquals(ExtendMonthAdapter.CalendarDay(year, month, 10), range.first)
        assertEquals(ExtendMonthAdapter.CalendarDay(year, month, 12), range.last)

        // Day 5 comes before the current start, so the selection restarts at 5 and has no last
        // day.
        page.tapDay(5)
        assertEquals(ExtendMonthAdapter.CalendarDay(year, month, 5), picker.selectedDays.first)
        assertNull(picker.selectedDays.last)
    }
}
