/*
 * Formats remaining parking time and counts whole days until a date.
 */
package carsharing.anytime.utils

import android.content.Context
import carsharing.anytime.R
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Seconds are dropped: 3725 s gives 1 h 2 min, while 59 s gives the minutes-only text with 0.
 */
fun formatParkingTime(remainingTimeInSeconds: Long, context: Context): String {
    val hours = remainingTimeInSeconds / 3600
    val minutes = (remainingTimeInSeconds % 3600) / 60
    return when {
        hours > 0 -> context.getString(R.string.parking_time_with_hours, hours, minutes)
        else -> context.getString(R.string.parking_time_only_min, minutes)
    }
}

/**
 * Mutates the passed date. Its extra second keeps the millisecond difference positive, so a date
 * two days ahead yields 2.
 */
fun daysUntil(date: Date): Int{
    val cal = Calendar.getInstance().time

    date.hours = 0
    date.minutes = 0
    date.seconds = 1

    cal?.hours = 0
    cal?.minutes = 0
    cal?.seconds = 0

    val diff = date.time - cal.time
    return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()

}
