/*
 * Draws one calendar month as a seven-column, Monday-first grid under a title band, and reports
 * taps on marked days. setMonth must come first: it fixes the month bounds, the row count, the
 * ranges and the marked days, then requests layout and a redraw. onMeasure turns the row count
 * into a height, and onSizeChanged fixes the horizontal grid. onDraw layers range bands, circles
 * and day numbers using columnX and rowY, which map a zero-based day index to a column centre and
 * a text baseline. onTouchEvent maps a tap back to a day index and publishes its date through
 * dateSelections.
 */
package carsharing.anytime.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import carsharing.anytime.R
import carsharing.anytime.ext.drawRoundRect
import selection.SelectionUtils
import io.reactivex.subjects.PublishSubject
import org.joda.time.DateTime
import io.reactivex.Observable
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.min

class NewCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {
    private val titlePaint: Paint
    private val rangeTextPaint: Paint
    private val dayTextPaint: Paint
    private val todayTextPaint: Paint
    private val selectedTextPaint: Paint
    private val dashPaint: Paint
    private val circlePaint: Paint
    private val rangeFillPaint: Paint
    private val highlightFillPaint: Paint
    private val markerFillPaint: Paint
    private val markerStrokePaint: Paint
    /**
     * Erases the pixels it covers; drawMarkers uses it to cut each marker's disc out of any band
     * drawn underneath.
     */
    private val clearPaint: Paint

    /**
     * Midnight of the day the view was created; it is not refreshed if the view outlives that day.
     */
    private val today: DateTime
    private val dayInset: Int
    /**
     * Emits only the dates of marked days that were tapped.
     */
    private val dateSelectedSubject: PublishSubject<DateTime>
    private var selectedRange: Selection? = null
    private var highlightRange: Selection? = null
    private var markedDates: List<DateTime>? = null
    /**
     * First and last millisecond of the displayed month, set by setMonth; the draw and tap helpers
     * run only after displayedMonth is set.
     */
    private lateinit var monthStart: DateTime
    private lateinit var monthEnd: DateTime
    private var displayedMonth: DateTime? = null
    private var monthTitle: String

    private var edgeMargin: Float = 0f
    private var textSize: Float = 0f
    private var circleRadius: Float = 0f
    private var textHeight: Int = 0
    private var selectionEdgeRadius: Float = 0f
    private var selectionHeight: Int = 0
    private var rowHeight: Float = 0f
    private var monthHorizontalMargin: Float = 0f
    /**
     * Left edge of the first column's touch cell, half a column spacing left of its centre; set in
     * onSizeChanged.
     */
    private var gridLeft: Float = 0f
    private var viewWidth: Float = 0f
    private var daysInMonth: Int = 0
    /**
     * Column of day 1: 0 for Monday through 6 for Sunday.
     */
    private var firstDayOffset: Int = 0
    /**
     * Number of week rows the month spans; zero until setMonth runs.
     */
    private var rowCount: Float = 0f

    init {
        clearPaint = Paint()
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        today = DateTime().withTimeAtStartOfDay()
        monthTitle = ""
        // Density is truncated to an Int before scaling, so a density of 2.625 gives 8 px, not
        // 10.5. This amount thins the highlight band relative to the selection band.
        dayInset = 4 * context.resources.displayMetrics.density.toInt()
        dateSelectedSubject = PublishSubject.create()

        textSize = resources.getDimension(R.dimen.new_text_size_month)
        edgeMargin = resources.getDimension(R.dimen.edge_horizontal_margin)
        circleRadius = resources.getDimension(R.dimen.circle_radius)
        monthHorizontalMargin = resources.getDimension(R.dimen.month_horizontal_margin)
        rowHeight = resources.getDimension(R.dimen.row_height)
        selectionEdgeRadius = resources.getDimension(R.dimen.selection_edge_radius)
        selectionHeight = resources.getDimension(R.dimen.selection_height).toInt()

        titlePaint = Paint()
        titlePaint.isAntiAlias = true
        titlePaint.textSize = textSize
        titlePaint.typeface = ResourcesCompat.getFont(context, R.font.euclid_circular_a_medium)
        titlePaint.color = ContextCompat.getColor(context, android.R.color.white)
        titlePaint.textAlign = Paint.Align.LEFT
        titlePaint.style = Paint.Style.FILL

        dayTextPaint = Paint()
        dayTextPaint.isFakeBoldText = true
        dayTextPaint.isAntiAlias = true
        dayTextPaint.textSize = textSize
        dayTextPaint.color = ContextCompat.getColor(context, R.color.dark_grey)
        dayTextPaint.textAlign = Paint.Align.CENTER
        dayTextPaint.style = Paint.Style.FILL
        dayTextPaint.alpha = 127
        dayTextPaint.typeface = ResourcesCompat.getFont(context, R.font.euclid_circular_a_medium)

        circlePaint = Paint()
        circlePaint.isAntiAlias = true
        circlePaint.color = ContextCompat.getColor(context, android.R.color.white)
        circlePaint.style = Paint.Style.FILL

        selectedTextPaint = Paint()
        selectedTextPaint.isFakeBoldText = true
        selectedTextPaint.isAntiAlias = true
        selectedTextPaint.textSize = textSize
        selectedTextPaint.color = ContextCompat.getColor(context, R.color.black)
        selectedTextPaint.textAlign = Paint.Align.CENTER
        selectedTextPaint.style = Paint.Style.FILL
        selectedTextPaint.typeface = ResourcesCompat.getFont(context, R.font.euclid_circular_a_medium)

        rangeTextPaint = Paint()
        rangeTextPaint.isFakeBoldText = true
        rangeTextPaint.isAntiAlias = true
        rangeTextPaint.textSize = textSize
        rangeTextPaint.color = ContextCompat.getColor(context, R.color.white)
        rangeTextPaint.textAlign = Paint.Align.CENTER
        rangeTextPaint.style = Paint.Style.FILL
        rangeTextPaint.typeface = ResourcesCompat.getFont(context, R.font.euclid_circular_a_medium)

        todayTextPaint = Paint()
        todayTextPaint.isFakeBoldText = true
        todayTextPaint.isAntiAlias = true
        todayTextPaint.textSize = textSize
        todayTextPaint.color = ContextCompat.getColor(context, R.color.grey)
        todayTextPaint.textAlign = Paint.Align.CENTER
        todayTextPaint.style = Paint.Style.FILL
        todayTextPaint.typeface = ResourcesCompat.getFont(context, R.font.euclid_circular_a_medium)

        val dashSize = resources.getDimension(R.dimen.calendar_dash_size)

        dashPaint = Paint()
        dashPaint.isAntiAlias = true
        dashPaint.color = ContextCompat.getColor(context, R.color.white_20)
        dashPaint.style = Paint.Style.STROKE
        dashPaint.strokeWidth = resources.getDimension(R.dimen.calendar_stroke_width)
        dashPaint.pathEffect = DashPathEffect(floatArrayOf(dashSize, dashSize), 0f)

        rangeFillPaint = Paint()
        rangeFillPaint.isAntiAlias = true
        rangeFillPaint.color = ContextCompat.getColor(context, R.color.white_20)
        rangeFillPaint.style = Paint.Style.FILL

        highlightFillPaint = Paint()
        highlightFillPaint.isAntiAlias = true
        highlightFillPaint.color = ContextCompat.getColor(context, R.color.grey)
        highlightFillPaint.style = Paint.Style.FILL

        markerFillPaint = Paint()
        markerFillPaint.isAntiAlias = true
        markerFillPaint.color = ContextCompat.getColor(context, R.color.white_20)
        markerFillPaint.style = Paint.Style.FILL
        markerFillPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)

        markerStrokePaint = Paint()
        markerStrokePaint.isAntiAlias = true
        markerStrokePaint.color = ContextCompat.getColor(context, R.color.grey)
        markerStrokePaint.style = Paint.Style.STROKE
        markerStrokePaint.strokeWidth = resources.getDimension(R.dimen.calendar_stroke_width)
        markerStrokePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)

        val textBounds = Rect()
        // Digit height, used to centre circles and bands vertically on a day number whose baseline
        // comes from rowY.
        dayTextPaint.getTextBounds("30", 0, 2, textBounds)
        textHeight = textBounds.height()
    }

    /**
     * Exposes the subject read-only, so callers can subscribe but not emit.
     */
    val dateSelections: Observable<DateTime>
        get() = dateSelectedSubject

    fun setMonth(monthOffset: Int, selectedRange: Selection?, anniversaryRange: Selection?, markedDates: List<Selection>?) {
        // monthOffset counts months from the current one: 0 is this month and -1 the previous one.
        displayedMonth = DateTime().withDayOfMonth(1).withTimeAtStartOfDay().plusMonths(monthOffset)
        daysInMonth = displayedMonth!!.dayOfMonth().maximumValue

        monthTitle = displayedMonth!!.monthOfYear().asText.uppercase(Locale.getDefault())
        firstDayOffset = displayedMonth!!.withDayOfMonth(1).dayOfWeek().get() - 1

        // Ceiling of (days + leading blanks) / 7. For example, 31 days starting on a Sunday fill
        // 37 cells: 5 full weeks plus 1 partial row gives 6.
        rowCount = ((daysInMonth + firstDayOffset).div(7) + if ((daysInMonth + firstDayOffset) % 7 > 0) 1 else 0).toFloat()
        monthStart = displayedMonth!!.withDayOfMonth(1)
        // One millisecond before the next month starts, so comparisons using <= include the whole
        // last day.
        monthEnd = displayedMonth!!.plusMonths(1).withDayOfMonth(1).minusMillis(1)

        // Ranges pass through SelectionUtils.normalize before any of the from/to comparisons in
        // the draw code.
        this.selectedRange = selectedRange?.let { SelectionUtils.normalize(it) }
        this.highlightRange = anniversaryRange?.let { SelectionUtils.normalize(it) }
        setMarkedDates(markedDates)

        // The row count sets the measured height, so a month with other rows needs a new layout.
        requestLayout()
        invalidate()
    }

    private fun getDayIndexAt(pos: PointF): Int {
        // The column is the x offset from gridLeft divided by the cell width, and the row is the y
        // offset below the title band divided by the row height; subtracting the leading blanks
        // gives a zero-based day. For example, with firstDayOffset 2, a tap in row 0, column 3
        // gives 1, the 2nd. onTouchEvent uses this only after isTapOnDay has matched the same
        // point to a marked date.
        return ((pos.x - gridLeft) / ((width - 2 * gridLeft) / 7)).toInt() +
                (((pos.y - textSize * 2) / ((height - textSize * 2) / rowCount)).toInt()) * 7 -
                firstDayOffset
    }

    private fun getDayPaint(day: Int): Paint {
        // day is zero-based. The first match below wins, so a highlighted day keeps the dark text
        // even inside the selected range or on today.
        val date = displayedMonth!!.plusDays(day)

        return when {
            highlightRange?.run {
                (date.millis >= from!!.millis && date.millis <= to!!.millis || date.millis == from!!.millis || date.millis == to!!.millis)
            } == true -> selectedTextPaint
            selectedRange?.run {
                date.millis >= from!!.millis && date.millis <= to!!.millis
            } == true -> rangeTextPaint
            markedDates?.contains(date) == true -> rangeTextPaint
            date.millis == today.millis -> todayTextPaint
            else -> dayTextPaint
        }
    }

    private fun drawMarkers(canvas: Canvas) {
        markedDates?.forEach {
            // Each marker is drawn three times at one spot: cleared, filled translucent, then
            // outlined, so the fill does not mix with a band under it. The centre sits half the
            // digit height above the baseline.
            canvas.drawCircle(columnX(it.dayOfMonth - 1), rowY(it.dayOfMonth - 1) - textHeight / 2, circleRadius, clearPaint)
            canvas.drawCircle(columnX(it.dayOfMonth - 1), rowY(it.dayOfMonth - 1) - textHeight / 2, circleRadius, markerFillPaint)
            canvas.drawCircle(columnX(it.dayOfMonth - 1), rowY(it.dayOfMonth - 1) - textHeight / 2, circleRadius, markerStrokePaint)
        }
    }

    private fun drawDayCircle(canvas: Canvas, day: DateTime?, paint: Paint) {
        // Dates outside the displayed month are skipped, so a today or a highlight end in another
        // month draws nothing.
        if (day != null && day.millis >= monthStart.millis && day.millis <= monthEnd.millis) {
            canvas.drawCircle(columnX(day.dayOfMonth - 1), rowY(day.dayOfMonth - 1) - textHeight / 2, circleRadius, paint)
        }
    }

    private fun drawSelection(canvas: Canvas, range: Selection, paint: Paint, heightOffset: Int) {
        // Nothing is drawn for an empty range or for one outside this month.
        if (SelectionUtils.isEmpty(range)) {
            return
        }

        // True when the range began before this month, so its band enters from the left edge.
        val isFromMonth = range.from!!.millis < monthStart.millis
        // True when the range runs past this month, so its band leaves at the right edge.
        val isToMonth = range.to!!.millis > monthEnd.millis

        if (!overlapsMonth(range)) {
            return
        }

        val startDay = if (isFromMonth) 1 else range.from!!.dayOfMonth().get()
        val endSelectedDay = if (isToMonth) monthEnd else range.to
        val endDay = endSelectedDay.dayOfMonth().get()
        // Last day in the start day's week row, capped at endDay. For example, firstDayOffset 2
        // and startDay 1 (column 2): (1 + 2) % 7 = 3 and 7 - 3 = 4, so the row ends on day 5 in
        // column 6.
        val sameRowEndDay = min(startDay + (7 - ((startDay % 7) + firstDayOffset) % 7) % 7, endDay)
        val leftX = if (isFromMonth) 0f else columnX(startDay - 1)
        val startY = rowY(startDay - 1)

        // Drawn when the band goes on past the start row, including a range that ends on that
        // row's last day but runs past the month.
        if (!isFromMonth && (endDay > sameRowEndDay || endDay == sameRowEndDay && isToMonth)) {
            // first row, from the start day to the right edge
            drawRoundRect(canvas, paint,
                    leftX - circleRadius, selectionTop(startY, heightOffset),
                    viewWidth, selectionBottom(startY, heightOffset),
                    selectionEdgeRadius, selectionEdgeRadius, true, false, false, true)
        }

        val endX = columnX(endDay - 1)
        val endY = rowY(endDay - 1)
        // last row, from the left edge to the end day
        if (!isToMonth && endDay > sameRowEndDay || endDay <= sameRowEndDay && isFromMonth) {
            // Covers a range ending in a later row of this month, or one begun earlier that ends
            // within the first row.
            drawRoundRect(canvas, paint,
                    0f, selectionTop(endY, heightOffset),
                    endX + circleRadius, selectionBottom(endY, heightOffset),
                    selectionEdgeRadius, selectionEdgeRadius, false, true, true, false)
        }

        // start and end in the same row; a band going on past the month end is the first row's
        if (!isFromMonth && !isToMonth && endDay <= sameRowEndDay) {
            // A single band spanning from the outer edge of the start circle to the outer edge of
            // the end circle.
            drawRoundRect(canvas, paint,
                    leftX - circleRadius, selectionTop(endY, heightOffset),
                    endX + circleRadius, selectionBottom(endY, heightOffset),
                    selectionEdgeRadius, selectionEdgeRadius, true, true, true, true)
        }

        // full rows in between
        var completeRows = 0
        // rowOffset 1 skips the start row, which already has its own band; 0 means the full rows
        // begin at the month's first row.
        var rowOffset = 1
        if (endDay > sameRowEndDay) {
            // Counts the weeks after the start row. For example, firstDayOffset 0 and days 3 to
            // 24: the start row ends on day 7, and 17 / 7 = 2 full rows (8–14 and 15–21), while
            // day 24's row gets the last-row band.
            completeRows = ((endDay - sameRowEndDay) / 7)

            // An end on a row's last day leaves that row to the last-row band, so it is not
            // counted here too. For example, days 3 to 21 give 14 / 7 = 2, reduced to 1.
            if (range.to!!.millis <= monthEnd.millis && (endDay - sameRowEndDay) % 7 == 0) {
                completeRows--
            }

            // A range begun earlier has no start-row band, so its first row is drawn full width as
            // well and counting starts at row 0.
            if (range.from!!.millis < monthStart.millis) {
                completeRows++
                rowOffset = 0
            }

            // A range running past the month fills its partial last row to the right edge instead
            // of ending in a cap.
            if (range.to!!.millis > monthEnd.millis && (endDay - sameRowEndDay) % 7 != 0) {
                completeRows++
            }
        } else {
            // Start and end share a row, which the bands above already cover.
            rowOffset = 0
        }

        for (i in 0 until completeRows) {
            // y is the baseline of the row lying i + rowOffset rows below the start day's row.
            val y = rowY(startDay - 1 + 7 * (i + rowOffset))
            canvas.drawRect(0f, selectionTop(y, heightOffset), viewWidth, selectionBottom(y, heightOffset), paint)
        }
    }

    private fun isTapOnDay(pos: PointF): Boolean {
        // A tap is accepted only when it lies more than half a margin inside the side edges. It
        // must also fall in a middle row, in the first row from day 1's column rightwards, or in
        // the last row up to the last day's column.
        val tapOutOfBounds = (pos.x <= edgeMargin / 2 || pos.x >= width - edgeMargin / 2)
                || (!(pos.y > textSize * 2 + rowHeight && pos.y < height - rowHeight)
                && !(pos.y <= textSize * 2 + rowHeight && pos.x >= columnX(0) - edgeMargin / 2 && pos.y > textSize * 2)
                && !(pos.y >= height - rowHeight && pos.y < height && pos.x < columnX(daysInMonth - 1) + edgeMargin / 2))

        if (tapOutOfBounds) {
            return false
        }

        // Only marked days count as taps, so with no marked dates every tap is rejected.
        markedDates?.let {
            val dayIndex = getDayIndexAt(pos)
            val date = displayedMonth!!.plusDays(dayIndex)

            // Matched by millisecond value against the expanded marked days.
            return it.any { date.millis == it.millis }
        }

        return false
    }

    private fun selectionTop(y: Float, heightOffset: Int): Float {
        // The band runs from the digits' top minus heightOffset to the baseline plus heightOffset,
        // so a larger offset gives a taller band.
        return y - textHeight - heightOffset
    }

    private fun selectionBottom(y: Float, heightOffset: Int): Float {
        return y + heightOffset
    }

    private fun columnX(column: Int): Float {
        // Column centres run from edgeMargin to viewWidth - edgeMargin in six equal steps; with
        // width 720 and margin 60 they sit at 60, 160 … 660. The argument is a zero-based day
        // index, shifted by the leading blanks.
        val indent = (((firstDayOffset + column) % 7).toFloat()) * ((viewWidth - 2 * edgeMargin) / 6)
        return edgeMargin + indent
    }

    private fun rowY(position: Int): Float {
        // Gives the baseline at the middle of week row floor((firstDayOffset + position) / 7),
        // below the 2 × textSize title band. For example, with firstDayOffset 2, index 4 (cell 6)
        // is in row 0, and index 5 (cell 7) gives ceil(1) + 1 = 2, the middle of row 1.
        return (((ceil((firstDayOffset + position).toDouble() / 7) + if ((firstDayOffset + position) % 7 == 0) 1 else 0) * rowHeight + textSize * 2 - rowHeight / 2).toFloat())
    }

    private fun overlapsMonth(range: Selection): Boolean {
        return if (!SelectionUtils.isEmpty(range)) {
            // True when the range touches the month: it starts before monthEnd and ends at or
            // after monthStart.
            range.from!!.millis < monthEnd.millis && range.to!!.millis >= monthStart.millis
        } else {
            false
        }
    }

    private fun setMarkedDates(markedDates: List<Selection>?) {
        if (markedDates == null) {
            this.markedDates = null
            return
        }

        // Each overlapping range is clipped to the month and expanded to one DateTime per day,
        // stepping from its start. Separate ranges covering the same day each add their own entry.
        this.markedDates = markedDates
            .map { SelectionUtils.normalize(it) }
            .filter { overlapsMonth(it) }
            .flatMap {
                // A clipped start begins at monthStart's midnight; an unclipped one keeps the
                // range's own time of day for every step.
                val start = if (it.from!!.millis < monthStart.millis) monthStart else it.from!!
                val end = if (it.to!!.millis > monthEnd.millis) monthEnd else it.to!!
                val range = LinkedHashSet<DateTime>()

                var date = start

                while (date.millis <= end.millis) {
                    range.add(date)
                    date = date.plusDays(1)
                }

                range
            }
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing draws until setMonth has set displayedMonth.
        displayedMonth?.let {
            // DRAW Month
            canvas.drawText(monthTitle, monthHorizontalMargin, textSize * 1.5f, titlePaint)

            // SELECTED RANGE
            selectedRange?.let { drawSelection(canvas, it, rangeFillPaint, selectionHeight) }

            // Drawn after the selection band and dayInset thinner on each side, so both stay
            // visible where they overlap.
            highlightRange?.let { drawSelection(canvas, it, highlightFillPaint, selectionHeight - dayInset) }

            // CIRCLE OUTLINE "TODAY"
            drawDayCircle(canvas, today, dashPaint)

            // MARKS
            drawMarkers(canvas)

            // HIGHLIGHTED DATES
            highlightRange?.let {
                drawDayCircle(canvas, it.from, circlePaint)
                drawDayCircle(canvas, it.to, circlePaint)
            }

            // Numbers go last so they sit on top of bands and circles.
            for (day in 0 until daysInMonth) {
                canvas.drawText((1 + day).toString(), columnX(day), rowY(day), getDayPaint(day))
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Height ignores the height spec: the rows times rowHeight, plus the 2 × textSize title
        // band. Before setMonth, only the title band counts.
        val totalHeight = (rowHeight * rowCount + textSize * 2).toInt()

        setMeasuredDimension(width, totalHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w.toFloat()
        // For example, width 720 and margin 60 give a spacing of 100 and a gridLeft of 10, so
        // touch cells are (720 - 20) / 7 = 100 wide and line up with columnX.
        gridLeft = edgeMargin - (viewWidth - 2 * edgeMargin) / 12
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true for every action keeps this view receiving the gesture until ACTION_UP,
        // where a tap on a marked day emits that date.
        return when (event.action) {
            MotionEvent.ACTION_UP -> {
                if (isTapOnDay(PointF(event.x, event.y))) {
                    dateSelectedSubject.onNext(displayedMonth!!.plusDays(getDayIndexAt(PointF(event.x, event.y))))
                }

                true
            }
            else -> true
        }
    }
}
