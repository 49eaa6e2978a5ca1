package com.example.mikocalendar.utills;

/**
 * Calendar state shared by the day picker and the screens that open it. calendarMode 0 is the
 * simple range picker; baseYear 2018 means no base month was set.
 */
public final class GlobalCalendarData {

    public enum CalendarType { Simple, Extended }

    public static int calendarMode = 0;
    public static int calendarType = 0;

    public static int baseYear = 2018;
    public static int baseMonth = 0;

    public static int startYear;
    public static int startMonth;
    public static int startDay;

    public static int endYear;
    public static int endMonth;
    public static int endDay;

    public static int limitYear;
    public static int limitMonth;
    public static int limitDay;

    public static String orderId = "";
    public static String selectedDate = "";

    private GlobalCalendarData() {
    }
}
