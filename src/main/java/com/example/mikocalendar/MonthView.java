/*
 * Draws one month of a calendar and turns taps into dates. setMonthParams sets the year, month,
 * week start and selection ends, then works out the grid size. onMeasure and onDraw both lay out
 * cells on that grid, and onTouchEvent maps a tap back to the same grid. Dates are compared as
 * long keys in yyyymmdd form, so range and limit checks need no Calendar objects.
 */
package com.example.mikocalendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.example.mikocalendar.utills.GlobalCalendarData;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * One month page of the day picker: a title row and a week grid starting on week_start. The
 * selected range is drawn filled, available dates outlined; in the Extended type days up to the
 * limit date are greyed. A tap on a day reports it to the listener.
 */
public class MonthView extends CalendarView {

    private final GlobalCalendarData.CalendarType type;
    private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint disabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint availablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The height of the title row and of each week row alike.
     */
    private final float rowHeight;

    private int year;
    private int month;
    private int weekStart = Calendar.MONDAY;
    private int daysInMonth;
    /**
     * The number of empty cells before the 1st in the first week row.
     */
    private int firstDayOffset;
    private ExtendMonthAdapter.CalendarDay selectedBegin;
    private ExtendMonthAdapter.CalendarDay selectedLast;
    /**
     * onDraw checks only the keys of this map.
     */
    private Map<ExtendMonthAdapter.CalendarDay, ExtendMonthAdapter.CalendarDay> availableDates;

    public MonthView(Context context, TypedArray typedArray, GlobalCalendarData.CalendarType type) {
        super(context);
        this.type = type;
        float density = context.getResources().getDisplayMetrics().density;
        rowHeight = 44 * density;
        dayPaint.setTextSize(16 * density);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setColor(Color.BLACK);
        disabledPaint.set(dayPaint);
        disabledPaint.setColor(Color.LTGRAY);
        titlePaint.set(dayPaint);
        titlePaint.setFakeBoldText(true);
        selectedPaint.setColor(Color.rgb(0x3D, 0xDC, 0x97));
        availablePaint.setColor(Color.rgb(0x3D, 0xDC, 0x97));
        availablePaint.setStyle(Paint.Style.STROKE);
        availablePaint.setStrokeWidth(density);
    }

    @Override
    public void refresh() {
        selectedBegin = null;
        selectedLast = null;
        // Clears the selection and the available dates until new parameters arrive.
        availableDates = null;
        requestLayout();
    }

    @Override
    public void setMonthParams(HashMap<String, Integer> params) {
        // year and month must be present, because unboxing a missing one throws. The month is
        // 0-based, as Calendar.set and getMonths expect.
        year = params.get("year");
        month = params.get("month");
        if (params.containsKey("week_start")) {
            weekStart = params.get("week_start");
        }
        selectedBegin = day(params, "selected_begin_year", "selected_begin_month", "selected_begin_day");
        selectedLast = day(params, "selected_last_year", "selected_last_month", "selected_last_day");

        Calendar calendar = Calendar.getInstance();
        // clear leaves no current-time fields behind, so only the year, month and day given here
        // count.
        calendar.clear();
        calendar.set(year, month, 1);
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // If the 1st falls on Wednesday (4) and weeks start on Monday (2), (4 - 2 + 7) % 7 gives 2
        // empty cells. A Sunday 1st (1) gives 6.
        firstDayOffset = (calendar.get(Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
        requestLayout();
    }

    private static ExtendMonthAdapter.CalendarDay day(HashMap<String, Integer> params, String year, String month, String day) {
        Integer d = params.get(day);
        // -1 marks an unset end of the selection
        if (d == null || d == -1) {
            return null;
        }
        return new ExtendMonthAdapter.CalendarDay(params.get(year), params.get(month), d);
    }

    @Override
    public void setAvailableDates(Map<ExtendMonthAdapter.CalendarDay, ExtendMonthAdapter.CalendarDay> dates) {
        availableDates = dates;
    }

    private int rows() {
        // Rounds the cell count up to whole weeks: an offset of 6 plus 31 days gives 43 / 7 = 6
        // rows.
        return (firstDayOffset + daysInMonth + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the offered width and enough height for the week rows plus the title row.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (rowHeight * (rows() + 1)));
    }

    private float columnX(int cell) {
        float cellWidth = getWidth() / 7f;
        return cellWidth * (cell % 7) + cellWidth / 2;
    }

    private float rowY(int cell) {
        // The + 1 skips the title row, so cell 9 sits at row 1, centred at 2.5 row heights.
        return rowHeight * (cell / 7 + 1) + rowHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String title = new DateFormatSymbols().getMonths()[month] + " " + year;
        canvas.drawText(title, getWidth() / 2f, rowHeight / 2 + titlePaint.getTextSize() / 2, titlePaint);
        // Just under half a row, so circles in neighbouring rows do not touch.
        float radius = rowHeight / 2 - 2;
        for (int day = 1; day <= daysInMonth; day++) {
            int cell = firstDayOffset + day - 1;
            float x = columnX(cell);
            float y = rowY(cell);
            ExtendMonthAdapter.CalendarDay date = new ExtendMonthAdapter.CalendarDay(year, month, day);
            // A selected day gets a filled circle, which takes precedence over the outline for an
            // available one.
            if (isSelected(date)) {
                canvas.drawCircle(x, y, radius, selectedPaint);
            } else if (availableDates != null && availableDates.containsKey(date)) {
                canvas.drawCircle(x, y, radius, availablePaint);
            }
            Paint paint = isDisabled(day) ? disabledPaint : dayPaint;
            // Moving the baseline down by a third of the text size roughly centres the digits on
            // the circle.
            canvas.drawText(String.valueOf(day), x, y + paint.getTextSize() / 3, paint);
        }
    }

    private static long key(int year, int month, int day) {
        // Months and days stay below 100, so these keys sort like the dates themselves: year 10,
        // month 2, day 5 gives 100205.
        return year * 10000L + month * 100L + day;
    }

    private boolean isSelected(ExtendMonthAdapter.CalendarDay date) {
        if (selectedBegin == null) {
            return false;
        }
        long k = key(date.year, date.month, date.day);
        long begin = key(selectedBegin.year, selectedBegin.month, selectedBegin.day);
        if (selectedLast == null) {
            // With no end set, only the begin day counts as selected; otherwise the range includes
            // both ends.
            return k == begin;
        }
        return k >= begin && k <= key(selectedLast.year, selectedLast.month, selectedLast.day);
    }

    private boolean isDisabled(int day) {
        // Only the Extended type greys days, namely those on or before GlobalCalendarData's end
        // date. This changes only the paint.
        return type == GlobalCalendarData.CalendarType.Extended
                && key(year, month, day) <= key(GlobalCalendarData.endYear, GlobalCalendarData.endMonth, GlobalCalendarData.endDay);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts when the finger lifts below the title row.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getY() > rowHeight) {
            int column = (int) (event.getX() / (getWidth() / 7f));
            int row = (int) ((event.getY() - rowHeight) / rowHeight);
            // Reverses the cell layout. Column 3 in row 0 with an offset of 2 gives day 2, and
            // cells outside the month fall outside 1..daysInMonth and are ignored.
            int day = row * 7 + column - firstDayOffset + 1;
            if (day >= 1 && day <= daysInMonth && listener != null) {
                listener.onDayClick(this, new ExtendMonthAdapter.CalendarDay(year, month, day));
            }
        }
        // Consuming every event, ACTION_DOWN included, is what lets the later ACTION_UP reach this
        // view.
        return true;
    }
}
