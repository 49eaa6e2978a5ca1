package com.example.mikocalendar;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A single month page. ExtendMonthAdapter calls refresh, then setMonthParams, then
 * setAvailableDates on every bind.
 */
public abstract class CalendarView extends View {

    public OnDayClickListener listener = null;

    public CalendarView(Context context) {
        super(context);
    }

    /**
     * Sets the listener to call when the user selects a day.
     *
     * @param listener The listener to call.
     */
    public void setOnDayClickListener(OnDayClickListener listener) {
        // Only one listener is kept; a later call replaces it, and null removes it.
        this.listener = listener;
    }

    /**
     * Each available day maps to a CalendarDay; the map may be null.
     */
    public abstract void setAvailableDates(Map<ExtendMonthAdapter.CalendarDay, ExtendMonthAdapter.CalendarDay> dates);

    public abstract void setMonthParams(HashMap<String, Integer> params);



    /**
     * Resets the view before new month parameters are applied.
     */
    public abstract void refresh();

    /**
     * Interface used to capture clicks on days.
     */
    public interface OnDayClickListener {
        /** Callback method to be invoked when a day is clicked.
         * @param calendarView The CalendarView associated with this listener.
         * @param calendarDay The CalendarDay that was clicked.
         */
        void onDayClick(CalendarView calendarView, ExtendMonthAdapter.CalendarDay calendarDay);
    }
}
