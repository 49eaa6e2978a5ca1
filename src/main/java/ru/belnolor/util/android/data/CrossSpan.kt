/*
 * A replacement span that draws its text and then a diagonal stroke across it, from lower left to
 * upper right. The text and stroke use the color of any foreground color span over the same range.
 * getSize reports only the plain text width, so the stroke, which can reach two stroke widths past
 * the glyph bounds, gets no extra room in layout. draw restores the paint's stroke width and color
 * afterwards, so later drawing sees them unchanged.
 */
package ru.belnolor.util.android.data

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

class CrossSpan : ReplacementSpan() {

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val oldStroke = paint.strokeWidth
        val oldColor = paint.color

        val textBound = Rect()
        paint.getTextBounds(text.toString(), start, end, textBound)

        val strikeThroughOverLine = y.toFloat()
        val baselineShift = (paint as? TextPaint)?.baselineShift ?: 0

        // Stroke thickness scales with text size; for example, 24px text gives a 2px line.
        val lineWidth = paint.textSize / STROKE_FACTOR
        // With baseline y and glyph bounds height h, the stroke runs from y - h/4 up to y - 2h/3;
        // for example, h = 12 gives y - 3 to y - 8.
        val line = RectF(
            x,
            strikeThroughOverLine - textBound.height() + textBound.height() / 3,
            x + textBound.width() + 2f * lineWidth,
            strikeThroughOverLine - textBound.height() / 4
        )

        val spansStrinBuilder = SpannableStringBuilder(text)
        // The text is copied into a builder only to query its spans. Each ForegroundColorSpan in
        // the range sets the color in turn, so the last one returned wins.
        val spans = spansStrinBuilder.getSpans(start, end, Any::class.java)
        spans?.forEach {
            when (it) {
                is ForegroundColorSpan -> paint.color = it.foregroundColor
            }
        }

        // The baseline is moved by the TextPaint's baselineShift, which is zero when the paint is
        // a plain Paint.
        canvas.drawText(text, start, end, x, strikeThroughOverLine + baselineShift, paint)
        paint.strokeWidth = lineWidth
        canvas.drawLine(line.left, line.bottom, line.right, line.top, paint)

        paint.color = oldColor
        paint.strokeWidth = oldStroke
    }

    override fun getSize(
        paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?
    ): Int {
        // Only the advance width is returned, and fm is left unchanged.
        val fontWidth = paint.measureText(text, start, end)
        return fontWidth.roundToInt()
    }

    private companion object {
        const val STROKE_FACTOR = 12
    }
}
