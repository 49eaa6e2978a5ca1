/*
 * Vertical RecyclerView that shows a scrolling list of months through an ExtendMonthAdapter and
 * exposes the day selection that adapter keeps. The constructor reads the styled attributes and
 * installs a linear layout manager, but the adapter exists only once setController has run.
 * getSelectedDays and setAvailableDates need that adapter, and setSelectedDates does nothing until
 * it exists. The styled attributes read here are handed to the adapter, which takes its month
 * range and today selection from them.
 */
package com.example.mikocalendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import control.CalendarController;

public class DayPickerView extends RecyclerView {

    /**
     * Styled attributes; these stay null in the layout editor because the constructor skips
     * reading them there.
     */
    private TypedArray typedArray;
    private CalendarController controller;
    private OnScrollListener scrollListener;
    protected ExtendMonthAdapter adapter;
    protected int previousScrollOffset;
    protected long scrollDelta;
    protected int scrollOffset = 0;

    public DayPickerView(final Context context) {
        this(context, null);
    }

    public DayPickerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayPickerView(final Context context, AttributeSet attrs, final int defaultStyle) {
        super(context, attrs, defaultStyle);

        // In the layout editor none of this setup runs, so typedArray stays null and no layout
        // manager is set.
        if (!isInEditMode()) {
            typedArray = context.obtainStyledAttributes(attrs, DayPickerStyleable.attrs);

            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setupLayoutManager(context);
        }
    }

    /**
     * Configures scrolling and registers the scroll listener.
     */
    protected void configureScrolling() {
        setVerticalScrollBarEnabled(false);
        setOnScrollListener(scrollListener);
        setFadingEdgeLength(0);
    }

    protected CalendarController getController() {
        return controller;
    }

    public ExtendMonthAdapter.SelectedDays<ExtendMonthAdapter.CalendarDay> getSelectedDays() {
        return adapter.getSelectedDays();
    }

    protected TypedArray getTypedArray() {
        return typedArray;
    }

    public void setAvailableDates(Map<ExtendMonthAdapter.CalendarDay, ExtendMonthAdapter.CalendarDay> dates) {
        adapter.setAvailableDates2(dates);
    }

    /**
     * The adapter is built only on the first call, with the controller given then; later calls
     * keep that adapter and the controller it was built with, and only refresh it.
     */
    public void setController(final CalendarController controller) {
        this.controller = controller;

        updateAdapter();
        setAdapter(adapter);
    }

    /**
     * Both days go through updateSelection without onDaySelected being called for either. From an
     * empty selection in mode 0, the first day becomes the range start and the second closes the
     * range if it is later. Outside mode 0 the second call replaces the first.
     */
    public void setSelectedDates(final ExtendMonthAdapter.CalendarDay selectedDateFrom,
                                 final ExtendMonthAdapter.CalendarDay selectedDateTo) {
        if (adapter != null) {
            adapter.updateSelection(selectedDateFrom);
            adapter.updateSelection(selectedDateTo);
        }
    }

    public void setupLayoutManager(final Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        configureScrolling();
        scrollListener = new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses the first visible child; if the list has no children, nothing is recorded.
                final CalendarView child = (CalendarView) recyclerView.getChildAt(0);
                if (child == null) {
                    return;
                }
                // Keeps the latest vertical scroll amount; scrollOffset itself is not changed
                // here.
                scrollDelta = dy;
                previousScrollOffset = scrollOffset;
            }
        };
    }

    protected void updateAdapter() {
        if (adapter == null) {
            adapter = new ExtendMonthAdapter(getContext(), controller, typedArray);
        }
        adapter.notifyDataSetChanged();
    }
}
