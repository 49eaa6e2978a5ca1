/*
 * Adapter that gives one month view per row and keeps a start/end day selection shared by all
 * rows. The row count and each row's year and month come from the start month, the end month,
 * controller.getMaxYear() and, outside mode 0, GlobalCalendarData.startYear. A day click from a
 * month view goes through onDayClick to selectDay, which tells the controller and updates
 * selectedDays. notifyDataSetChanged then rebinds every row, and onBindViewHolder passes the
 * selection and the available dates to each view as drawing parameters.
 * GlobalCalendarData.calendarMode is read on every call, so its current value picks the view type,
 * the year base and the selection rules.
 */
package com.example.mikocalendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.example.mikocalendar.utills.GlobalCalendarData;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import control.CalendarController;

public class ExtendMonthAdapter extends RecyclerView.Adapter<ExtendMonthAdapter.CalendarViewHolder> implements CalendarView.OnDayClickListener {

    private final Context context;
    private final CalendarController controller;
    /**
     * Selection shared by every row; first is the range start and last the range end, each null
     * until chosen.
     */
    private final SelectedDays<CalendarDay> selectedDays;
    private final Calendar calendar;
    private final TypedArray typedArray;
    /**
     * Zero-based month, as from Calendar.MONTH, shown in the first row.
     */
    private final Integer startMonth;
    private final Integer endMonth;
    /**
     * Null until setAvailableDates2 is called; passed as is to each bound view.
     */
    private Map<CalendarDay, CalendarDay> availableDates = null;

    /**
     * Holds the most recently created month view; each onCreateViewHolder call replaces it.
     */
    CalendarView calendarView;

    public ExtendMonthAdapter(final Context context, final CalendarController controller, final TypedArray typedArray) {
        super();
        this.typedArray = typedArray;

        calendar = Calendar.getInstance();
        // In extended mode the first month may come from the rent's start month. Otherwise it is
        // the styled attribute, defaulting to the current month.
        if(GlobalCalendarData.calendarMode != 0 && GlobalCalendarData.startYear != 2018){
            startMonth = GlobalCalendarData.startMonth;
        }else{
            startMonth = this.typedArray.getInt(DayPickerStyleable.firstMonth, calendar.get(Calendar.MONTH));
        }

        // The default is the month before the current one; in January (0 - 1) % 12 is -1 in Java,
        // which getItemCount treats as no end trim.
        endMonth = this.typedArray.getInt(DayPickerStyleable.lastMonth, (calendar.get(Calendar.MONTH) - 1) % 12);

        selectedDays = new SelectedDays<>();
        this.context = context;
        this.controller = controller;

        // Runs after controller is assigned, because selectDay reports the chosen day to it.
        selectToday();
    }

    @Override
    public void onDayClick(final CalendarView calendarView, final CalendarDay calendarDay) {
        if (calendarDay != null) {
        // Mode 0 accepts any day. Other modes accept only days after
        // endYear/endMonth/endDay, the rent's end; the end day itself is refused with a toast.
        if(GlobalCalendarData.calendarMode == 0) {
            selectDay(calendarDay);
        }else{
            if(calendarDay.year<GlobalCalendarData.endYear) {
                Toast.makeText(context, "Выбранная дата недоступна", Toast.LENGTH_SHORT).show();
            }
            else{
                // Example with an end of year Y, month 4, day 10: month 3 of Y is refused here,
                // 4/10 is refused by the next check, and 4/11 is selected.
                if (calendarDay.year==GlobalCalendarData.endYear&&calendarDay.month<GlobalCalendarData.endMonth) {
                    Toast.makeText(context, "Выбранная дата недоступна" + String.valueOf(calendarDay.month), Toast.LENGTH_SHORT).show();
                }
                else {
                    if (calendarDay.year==GlobalCalendarData.endYear&&calendarDay.month==GlobalCalendarData.endMonth && calendarDay.day<=GlobalCalendarData.endDay) {
                        Toast.makeText(context, "Выбранная дата недоступна", Toast.LENGTH_SHORT).show();
                    }
                    else
                    selectDay(calendarDay);

                }
            }
        }
        }
    }

    /**
     * Returns selected days in a {@link SelectedDays} object.
     *
     * @return SelectedDays selected days object
     */
    public SelectedDays<CalendarDay> getSelectedDays() {
        return selectedDays;
    }

    /**
     * Selects today's date when the {@link TypedArray} attribute asks for it.
     */
    protected void selectToday() {
        // Goes through selectDay, so the controller is told about today as well.
        if (typedArray.getBoolean(DayPickerStyleable.selectToday, false)) {
            selectDay(new CalendarDay(System.currentTimeMillis()));
        }
    }

    @Override
    public void onBindViewHolder(final CalendarViewHolder calendarViewHolder, final int position) {
        final CalendarView v = calendarViewHolder.calendarView;
        final HashMap<String, Integer> drawingParams = new HashMap<>();

        // Row position maps to a month by its offset from startMonth, wrapping every 12 rows;
        // startMonth 10 and position 5 give (10 + 5) % 12 = 3.
        final int month = (startMonth + (position % 12)) % 12;
        final int year;
        if(GlobalCalendarData.calendarMode ==0) {
            // The year carries over once the offset passes December: for startMonth 10 and
            // position 5, 5 / 12 is 0 and (10 + 5) / 12 is 1, so the row falls in the year after
            // the base. Mode 0 counts from the current year; other modes count from
            // GlobalCalendarData.startYear.
            year = calendar.get(Calendar.YEAR) + (position / 12) + ((startMonth + (position % 12)) / 12);
        }else {
            year = GlobalCalendarData.startYear + (position / 12) + ((startMonth + (position % 12)) / 12);
        }
            // -1 marks a missing start or end in the drawing parameters.
            int selectedFirstDay = -1, selectedLastDay = -1;
        int selectedFirstMonth = -1, selectedLastMonth = -1;
        int selectedFirstYear = -1, selectedLastYear = -1;

        if (selectedDays.getFirst() != null) {
            selectedFirstDay = selectedDays.getFirst().day;
            selectedFirstMonth = selectedDays.getFirst().month;
            selectedFirstYear = selectedDays.getFirst().year;
        }
        if (selectedDays.getLast() != null) {
            selectedLastDay = selectedDays.getLast().day;
            selectedLastMonth = selectedDays.getLast().month;
            selectedLastYear = selectedDays.getLast().year;
        }

        // Cleared before the new parameters are applied, since the RecyclerView reuses views for
        // other positions.
        v.refresh();
        drawingParams.put("selected_begin_year", selectedFirstYear);
        drawingParams.put("selected_last_year", selectedLastYear);
        drawingParams.put("selected_begin_month", selectedFirstMonth);
        drawingParams.put("selected_last_month", selectedLastMonth);
        drawingParams.put("selected_begin_day", selectedFirstDay);
        drawingParams.put("selected_last_day", selectedLastDay);
        drawingParams.put("year", year);
        drawingParams.put("month", month);
        drawingParams.put("week_start", calendar.getFirstDayOfWeek());

        v.setMonthParams(drawingParams);
        v.setAvailableDates(availableDates);
        v.invalidate();
    }

    @Override
    public CalendarViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if(GlobalCalendarData.calendarMode ==0) {
            // Mode 0 draws the Simple calendar type and every other mode the Extended one; the
            // holder registers this adapter as the view's click listener.
            calendarView = new MonthView(context, typedArray, GlobalCalendarData.CalendarType.Simple);
        }
        else {
            calendarView = new MonthView(context, typedArray, GlobalCalendarData.CalendarType.Extended);
        }
        return new CalendarViewHolder(calendarView, this);
    }

    /**
     * The controller is told first, then the shared selection changes and all rows rebind.
     */
    protected void selectDay(final CalendarDay day) {
        controller.onDaySelected(day.year, day.month, day.day);
        updateSelection(day);
    }

    void setAvailableDates2(Map<CalendarDay, CalendarDay> availableDates) {
        this.availableDates = availableDates;
        // Rebinds all rows so each view receives the new map.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int months;
        if(GlobalCalendarData.calendarMode ==0) {
            // Counts full years from the base year through controller.getMaxYear(), then trims
            // both ends. A max year one above the base gives 24 months; startMonth 3 removes 3,
            // and endMonth 5 removes 12 - 5 - 1 = 6, leaving 15.
            months = (controller.getMaxYear() - calendar.get(Calendar.YEAR) + 1) * 12;
        }
        else {
            months = (controller.getMaxYear() - GlobalCalendarData.startYear + 1) * 12;
        }
        // Drop the months before the start month and after the end month
        if (startMonth != -1) {
            months -= startMonth;
        }
        // -1, the January default of endMonth, keeps the last year's months through December.
        if (endMonth != -1) {
            months -= (12 - endMonth - 1);
        }
        return months;
    }

    @Override
    public long getItemId(final int position) {
        // Position serves as the id, since each position is exactly one month.
        return position;
    }

    /**
     * In mode 0 the selection is a two-click range: the first click sets the start, a later day
     * sets the end and reports the range, and any click after a complete range starts a new one.
     * Outside mode 0 only the start is set, and the range is reported on every call.
     */
    public void updateSelection(final CalendarDay calendarDay) {
        if(GlobalCalendarData.calendarMode == 0) {
            // Start chosen, end still open: a click on the same day leaves a single-day selection,
            // and a click on an earlier date restarts the selection from that date.
            if (selectedDays.getFirst() != null && selectedDays.getLast() == null) {
                if (selectedDays.getFirst().day == calendarDay.day &&
                        selectedDays.getFirst().month == calendarDay.month &&
                        selectedDays.getFirst().year == calendarDay.year) {
                    selectedDays.setFirst(calendarDay);
                    selectedDays.setLast(null);
                } else if ((selectedDays.getFirst().day > calendarDay.day) &&
                        (selectedDays.getFirst().month == calendarDay.month) &&
                        (selectedDays.getFirst().year == calendarDay.year)) {
                    selectedDays.setFirst(calendarDay);
                    selectedDays.setLast(null);
                } else if (selectedDays.getFirst().year > calendarDay.year) {
                    selectedDays.setFirst(calendarDay);
                    selectedDays.setLast(null);
                } else if ((selectedDays.getFirst().month > calendarDay.month) && selectedDays.getFirst().year == calendarDay.year) {
                    selectedDays.setFirst(calendarDay);
                    selectedDays.setLast(null);
                } else {
                    // Any day not earlier than the start, compared by year, then month, then day,
                    // closes the range here.
                    selectedDays.setLast(calendarDay);

                    if (selectedDays.getFirst().month < calendarDay.month) {
                        for (int i = 0; i < (selectedDays.getFirst().month - calendarDay.month - 1); i++) {
                            controller.onDaySelected(selectedDays.getFirst().year, selectedDays.getFirst().month + i, selectedDays.getFirst().day);
                        }
                    }
                    // Reported after last is set, so the controller sees both ends.
                    controller.onRangeSelected(selectedDays);
                }
            } else if (selectedDays.getLast() != null) {

                // A complete range is dropped and the clicked day starts a new one.
                selectedDays.setFirst(calendarDay);
                selectedDays.setLast(null);
            } else {
                selectedDays.setFirst(calendarDay);
            }
            notifyDataSetChanged();
        }
        else{
            // last keeps whatever it held; only first changes.
            selectedDays.setFirst(calendarDay);
            controller.onRangeSelected(selectedDays);
            notifyDataSetChanged();
        }
    }

    public static class CalendarViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set once from the item view, which must be a CalendarView or the cast in the constructor
         * throws ClassCastException.
         */
        final CalendarView calendarView;

        public CalendarViewHolder(final View itemView, final CalendarView.OnDayClickListener onDayClickListener) {
            super(itemView);
            calendarView = (CalendarView) itemView;

            calendarView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            calendarView.setClickable(true);
            calendarView.setOnDayClickListener(onDayClickListener);
        }
    }

    /**
     * Generic start/end holder; either end may be null, and nothing here orders the two.
     */
    public static class SelectedDays<K> implements Serializable {
        private static final long serialVersionUID = 3942549765282708376L;
        private K first;
        private K last;

        public K getFirst() {
            return first;
        }

        public K getLast() {
            return last;
        }

        public void setFirst(final K first) {
            this.first = first;
        }

        public void setLast(final K last) {
            this.last = last;
        }
    }

    /**
     * Date value with a zero-based month, as from Calendar.MONTH; equality and hashing use only
     * year, month and day.
     */
    public static class CalendarDay implements Serializable {
        private static final long serialVersionUID = -5456695978688356202L;
        private Calendar calendar;
        int day;
        int month;
        int year;

        public CalendarDay() {
            setTime(System.currentTimeMillis());
        }

        public CalendarDay(final int year, final int month, final int day) {
            setDay(year, month, day);
        }

        public CalendarDay(final long timeInMillis) {
            setTime(timeInMillis);
        }

        private void setTime(final long timeInMillis) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            // The fields are read in the default time zone that Calendar.getInstance() uses.
            calendar.setTimeInMillis(timeInMillis);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            if (getClass() != o.getClass()) {
                return false;
            }
            final CalendarDay other = (CalendarDay) o;
            return year == other.year && month == other.month && day == other.day;
        }

        /**
         * Reuses the helper calendar, and set changes only year, month and day. The time of day in
         * the result is whatever the helper held before: the time of setTime, or the creation time
         * of a new instance.
         */
        public Date getDate() {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            calendar.set(year, month, day);
            return calendar.getTime();
        }

        @Override
        public int hashCode() {
            // The hash comes from toString, which holds exactly the three fields that equals
            // compares, so equal days hash alike and can serve as keys in the availableDates map.
            return toString().hashCode();
        }

        /**
         * Copies only the date fields; the helper calendar is not taken from date.
         */
        public void set(final CalendarDay date) {
            year = date.year;
            month = date.month;
            day = date.day;
        }

        public void setDay(final int year, final int month, final int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        @Override
        public String toString() {
            return "{ year: " + year + ", month: " + month + ", day: " + day + " }";
        }
    }
}
