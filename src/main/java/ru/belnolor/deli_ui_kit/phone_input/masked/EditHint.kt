/*
 * Shows the unfilled tail of a mask placeholder after the typed value as a colored span, and
 * tracks where that span begins. apply sets hintSpanStart to the value's length and appends the
 * rest of the placeholder under a ForegroundColorSpan. extractHintSpanStart reads that start back
 * from a MaskedEditText, and the move methods shift the stored start as text is deleted or typed.
 * EditStringIterator stops reading at hintSpanStart, so hint text never reaches the mask as input.
 */
package ru.belnolor.deli_ui_kit.phone_input.masked

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt

/**
 * Мутабельный класс, меняющий своё состояние
 * Нужен для хранения начальной позиции span(а) для хинта в строке [EditString]
 *
 * Mutable object, used to store Span start position for hint inside [EditString]
 */
class EditHint(@ColorInt var hintColor: Int) {
    /**
     * Stays NO_SPAN (-1) until apply runs with a non-empty placeholder or a start is read from a
     * view; both move methods leave NO_SPAN untouched.
     */
    var hintSpanStart: Int = NO_SPAN
        private set

    fun apply(value: String, placeholder: String?): CharSequence {
        var result: CharSequence = value
        if (!placeholder.isNullOrEmpty()) {
            hintSpanStart = value.length
            // When the value is at least as long as the placeholder, nothing is left to hint, so
            // no span is added, e.g. value "+7 999" against placeholder "+7 000"; hintSpanStart
            // still equals the value length.
            if (hintSpanStart >= placeholder.length) {
                result = SpannableString.valueOf(value)
            } else {
                val resultBuilder = SpannableStringBuilder()
                resultBuilder.append(value)
                // Example: value "+7 (9" (length 5) and placeholder "+7 (000)" give "+7 (9" plus
                // "00)", colored from 5 to 8.
                resultBuilder.append(placeholder.substring(hintSpanStart))
                resultBuilder.setSpan(
                    ForegroundColorSpan(hintColor),
                    hintSpanStart,
                    placeholder.length,
                    0
                )
                result = SpannableString.valueOf(resultBuilder)
            }
        }
        return result
    }

    fun extractHintSpanStart(editView: MaskedEditText?): Int {
        val spans = editView?.text?.getSpans(
            0,
            editView.length(),
            ForegroundColorSpan::class.java
        )
        // Only the first ForegroundColorSpan found is used; a null view, no text or no such span
        // yields NO_SPAN.
        return (if (spans.isNullOrEmpty().not()) editView!!.text?.getSpanStart(spans!![0]) else NO_SPAN)
            ?: NO_SPAN
    }

    fun moveSpanLeft(count: Int): EditHint {
        if (hintSpanStart == NO_SPAN) return this
        this.hintSpanStart -= count
        // Clamped at zero so that a deletion longer than the start cannot push it negative.
        if (this.hintSpanStart < 0) this.hintSpanStart = 0
        return this
    }

    fun moveSpanRight(count: Int): EditHint {
        if (hintSpanStart == NO_SPAN) return this
        // There is no upper clamp, so the start can pass the text length until the next apply
        // resets it.
        this.hintSpanStart += count
        return this
    }

    fun setHintSpanStart(editView: MaskedEditText?): EditHint {
        this.hintSpanStart = if (editView == null) NO_SPAN else extractHintSpanStart(editView)
        return this
    }

    fun withHintColor(@ColorInt hintColor: Int): EditHint {
        this.hintColor = hintColor
        return this
    }

    companion object {
        const val NO_SPAN = -1
    }
}
