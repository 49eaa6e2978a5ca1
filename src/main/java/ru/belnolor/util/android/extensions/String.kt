package ru.belnolor.util.android.extensions

import android.text.SpannableString
import android.text.style.ForegroundColorSpan

/**
 * The color span covers the whole string, from 0 to length.
 */
fun String.toColoredSpan(color: Int): CharSequence {
    val spannable = SpannableString(this)
    val colorSpan = ForegroundColorSpan(color)
    spannable.setSpan(colorSpan, 0, this.length, 0) // The spannable already HAS our string so we can use that
    return spannable
}
