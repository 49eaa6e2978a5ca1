package com.example.mikocalendar.utills;

/**
 * Calendar state shared by the day picker and the screens that open it. calendarMode 0 is the
 * simple range picker, any other the extension picker; startYear 2018 means no rent was set. The
 * extension picker starts at the rent's start month and refuses the days up to its end.
 */
public final class GlobalCalendarData {

    public enum CalendarType { Simple, Extended }

    public static int calendarMode = 0;

    public static int startYear = 2018;
    public static int startMonth;
    public static int startDay;

    public static int endYear;
    public static int endMonth;
    public static int endDay;

    public static String orderId = "";
    public static String selectedDate = "";

    private GlobalCalendarData() {
    }
}
