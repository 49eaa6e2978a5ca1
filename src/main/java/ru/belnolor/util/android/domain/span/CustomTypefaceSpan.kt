/*
 * Applies one fixed typeface to the paint both when text is measured and when it is drawn, so
 * layout widths match the drawn glyphs.
 */
package ru.belnolor.util.android.domain.span

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Span setter for customized fonts
 */
class CustomTypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {

    override fun updateDrawState(paint: TextPaint?) {
        paint?.typeface = typeface
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.typeface = typeface
    }

}
