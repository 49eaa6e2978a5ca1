/*
 * SDK level checks, each true at or above its named level: 21, 23 or 24.
 */
package ru.belnolor.util.android.extensions

import android.os.Build

fun isAbove21(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

fun isAbove23(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

fun isAbove24(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
