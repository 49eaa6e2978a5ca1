/*
 * Converts between dp and pixels. toPx and toDp use the system display density, while dp and dpF
 * use the given context's densityDpi over the 160 baseline. Results turned into Int are truncated,
 * not rounded.
 */
package ru.belnolor.util.android.extensions

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.util.DisplayMetrics

/**
 * With density 2.75, 10.toPx() gives 27.5, which truncates to 27.
 */
fun Float.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Int.toDp(): Float =
    this / Resources.getSystem().displayMetrics.density

fun Float.toDp(): Float = this / Resources.getSystem().displayMetrics.density

fun Context.dp(dp: Int): Int = dpF(dp).toInt()

/**
 * With densityDpi 440 the factor is 440 / 160 = 2.75, so dp(10) is 27.5 and truncates to 27.
 */
fun Context.dpF(dp: Int): Float =
    dp * (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)

/**
 * The height in pixels as reported by Display.getSize for the default display.
 */
val Activity.screenHeight: Int
    get() {
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        return size.y
    }
