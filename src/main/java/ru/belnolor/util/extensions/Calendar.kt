/*
 * Gives a null calendar a current-time default and converts calendars to whole epoch seconds or
 * minutes.
 */
package ru.belnolor.util.extensions

import java.util.Calendar

fun Calendar?.orNow(): Calendar = this ?: Calendar.getInstance()

fun Calendar.asSeconds(): Long = timeInMillis / 1000

fun Calendar.asMinutes(): Long = timeInMillis / 60000
