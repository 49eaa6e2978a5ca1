package control;

import com.example.mikocalendar.ExtendMonthAdapter;

/**
 * Callbacks of the day picker (com.example.mikocalendar): the last year it shows, each day that
 * starts a selection, and a completed selection.
 */
public interface CalendarController {

    int getMaxYear();

    void onDaySelected(int year, int month, int day);

    void onRangeSelected(ExtendMonthAdapter.SelectedDays<ExtendMonthAdapter.CalendarDay> selectedDays);
}
