/*
 * Parses a string such as "#FF0000". A string that cannot be parsed gives failureColor, or 0 if
 * that is null. A null receiver always gives 0.
 */
package ru.belnolor.util.android.extensions

import android.graphics.Color

fun String?.asColorInt(failureColor: Int? = 0): Int =
    this?.let {
        runCatching { Color.parseColor(it) }
            .getOrNull()
            ?.let { colorInt: Int -> colorInt }
            ?: failureColor
    } ?: 0
