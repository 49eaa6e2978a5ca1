/*
 * Parses date strings against a fixed list of patterns, formats dates, and reads or sets calendar
 * fields. Also shifts times by the default zone's raw offset, and converts between walking
 * distance and walking time. Parsing goes through tryParse, so a bad pattern match yields null,
 * and asDate falls back to the current time.
 */
package ru.belnolor.util.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The list map is eager, so every pattern is tried before the first non-null result is taken. If
 * none match, the current time is returned instead of null.
 */
fun String.asDate(): Date? = listOf(
    "yyyy-MM-dd'T'HH:mm:ss'Z'",
    "yyyy-MM-dd'T'HH:mm:ss.SSS",
    "yyyy-MM-dd'T'HH:mm:ss",
    "yyyy-MM-dd HH:mm:ss",
    "yyyy-MM-dd",
    "yyyyMMdd",
    "dd.MM.yyyy HH:mm:ss",
    "dd.MM.yyyy HH:mm",
    "dd.MM.yyyy"
).map {
    SimpleDateFormat(it, Locale.getDefault()).tryParse(this)
}.firstOrNull { it != null }
    ?: Date()

fun String.Companion.defaultDateFormat() = "dd MMMM yyyy"

/**
 * Formats with the default locale; the default pattern "dd MMMM yyyy" prints the full month name.
 */
fun Date.display(format: String = String.defaultDateFormat()): String =
    SimpleDateFormat(format, Locale.getDefault()).format(time)

fun Date.displayWithTimeZoned(format: String = String.defaultDateFormat()): String =
    timeZoned().display(format)

/**
 * Elapsed seconds from this date to now, after taking the default zone's raw offset off the
 * current time.
 */
val Date.secondsToNow: Long
    get() =
        TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - TimeZone.getDefault().rawOffset - time)

val Calendar.year: Int
    get() = get(Calendar.YEAR)

/**
 * Calendar.MONTH is zero-based, so January reads as 0.
 */
val Calendar.month: Int
    get() = get(Calendar.MONTH)

val Calendar.dayOfMonth: Int
    get() = get(Calendar.DAY_OF_MONTH)

val Calendar.dayOfWeek: Int
    get() = get(Calendar.DAY_OF_WEEK)

var Calendar.dayOfYear: Int
    get() = get(Calendar.DAY_OF_YEAR)
    set(value) { set(Calendar.DAY_OF_YEAR, value) }

var Calendar.hourOfDay: Int
    get() = get(Calendar.HOUR_OF_DAY)
    set(value) { set(Calendar.HOUR_OF_DAY, value) }

var Calendar.minute: Int
    get() = get(Calendar.MINUTE)
    set(value) { set(Calendar.MINUTE, value) }

/**
 * Compares year, month and day only, so 00:01 and 23:59 on the same date match.
 */
fun Calendar.isSameDay(other: Calendar): Boolean {
    return this.year == other.year
            && this.month == other.month
            && this.dayOfMonth == other.dayOfMonth
}

fun Calendar.isSameDayAndHour(other: Calendar): Boolean {
    return this.isSameDay(other) && this.hourOfDay == other.hourOfDay
}

/**
 * Adds the default zone's raw offset in milliseconds, which excludes daylight saving. For example,
 * a +3h zone adds 10800000 ms.
 */
fun Date.timeZoned(): Date {
    val rawOffset = TimeZone.getDefault().rawOffset
    return Date(time + rawOffset)
}

// Average walking speed used to convert between distance and walking time
private const val PEDESTRIAN_SPEED_METER_PER_MINUTE = 83

/**
 * Integer division drops the remainder, so 166 m gives 2 minutes.
 */
fun Int.metersToMinutes() = this / PEDESTRIAN_SPEED_METER_PER_MINUTE
/**
 * For example, 5 minutes gives 415 m.
 */
fun Int.minutesToMeters() = this * PEDESTRIAN_SPEED_METER_PER_MINUTE

/**
 * Any parse exception becomes null, so callers can try several patterns in turn.
 */
fun SimpleDateFormat.tryParse(source: String): Date? = try {
    parse(source)
} catch (e: Exception) {
    null
}
