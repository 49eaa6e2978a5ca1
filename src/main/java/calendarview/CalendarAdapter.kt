package calendarview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.calendar.NewCalendarView
import carsharing.anytime.calendar.Selection
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.joda.time.DateTime

/**
 * One month a row, starting with the current month. The days offered are marked (the start ranges,
 * then, once a start is picked, the end ranges) and only marked days answer taps: a first tap
 * begins a selection and a second completes it; a tap before the start begins again from there.
 */
class CalendarAdapter(
    private val monthCount: Int,
    private val highlightedRange: Selection?
) : RecyclerView.Adapter<CalendarAdapter.MonthViewHolder>() {

    private var selection = Selection()
    private var startRanges: List<Selection>? = null
    private var endRanges: List<Selection>? = null
    private val clicks = PublishSubject.create<Selection>()

    fun selectionClicks(): Observable<Selection> = clicks

    fun setSelection(selection: Selection) {
        this.selection = selection
        notifyDataSetChanged()
    }

    fun clearSelection() {
        setSelection(Selection())
    }

    fun updateRanges(start: List<Selection>, end: List<Selection>?) {
        startRanges = start
        endRanges = end
        notifyDataSetChanged()
    }

    private fun choosingEnd() = selection.from != null && selection.to == null

    private fun offeredRanges(): List<Selection>? = if (choosingEnd()) endRanges ?: startRanges else startRanges

    private fun onDateTapped(date: DateTime) {
        val from = selection.from
        clicks.onNext(
            if (from != null && selection.to == null && !date.isBefore(from)) Selection(from, date) else Selection(date, null)
        )
    }

    override fun getItemCount() = monthCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val view = NewCalendarView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view.dateSelections.subscribe { onDateTapped(it) }
        return MonthViewHolder(view)
    }

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        holder.calendarView.setMonth(
            position,
            selection.takeIf { it.from != null },
            highlightedRange,
            offeredRanges()
        )
    }

    class MonthViewHolder(val calendarView: NewCalendarView) : RecyclerView.ViewHolder(calendarView)
}
