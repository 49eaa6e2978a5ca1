/*
 * Builds a StaticLayout of the whole text at the given width, centered and without padding. It
 * uses the builder on SDK 23 and above and the older constructor, with line spacing multiplier 1
 * and no extra spacing, below that.
 */
package ru.belnolor.util.android.extensions

import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

fun TextPaint.createStaticLayout(text: CharSequence, width: Int): StaticLayout {
    return if (isAbove23()) {
        StaticLayout.Builder.obtain(text, 0, text.length, this, width)
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .setIncludePad(false)
            .build()
    } else {
        StaticLayout(
            text,
            0,
            text.length,
            this,
            width,
            Layout.Alignment.ALIGN_CENTER,
            1f,
            0f,
            false
        )
    }
}
