package com.example.mikocalendar;

/**
 * The DayPickerView styleable and the positions DayPickerView and ExtendMonthAdapter read.
 */
public final class DayPickerStyleable {
    public static final int[] attrs = R.styleable.DayPickerView;
    public static final int firstMonth = R.styleable.DayPickerView_firstMonth;
    public static final int lastMonth = R.styleable.DayPickerView_lastMonth;
    public static final int selectToday = R.styleable.DayPickerView_selectToday;

    private DayPickerStyleable() {
    }
}
