/*
 * Wraps a plain string in a SpannableString and attaches one style span over a range: bold, color,
 * font resource or absolute size. buildString can attach up to three of these at once. Each call
 * builds a new string, and the context is used only to load fonts from resources.
 */
package ru.belnolor.util.android.domain

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.core.content.res.ResourcesCompat

import ru.belnolor.util.android.domain.span.CustomTypefaceSpan

/**
 * Util class for building spannable strings in different consumables
 */
class SpannableBuilder(private val context: Context) {

    /**
     * Builder for string changing typeface to bold
     */
    fun buildBoldedString(text: String, flags: Int,
                          start: Int? = null, end: Int? = null): CharSequence {
        val string = SpannableString(text)
        // A null start or end means the whole text: for "Hello", start=null and end=3 bolds "Hel",
        // indices 0 to 3.
        string.setSpan(
            StyleSpan(Typeface.BOLD), start ?: 0, end ?: string.length,
            flags
        )
        return string
    }

    /**
     * Builder for string changing color of specified region
     */
    fun buildColoredString(text: String, color: Int, flags: Int,
                           start: Int? = null, end: Int? = null): CharSequence {
        val string = SpannableString(text)
        string.setSpan(
            ForegroundColorSpan(color), start ?: 0, end ?: string.length,
            flags
        )
        return string
    }

    /**
     * Builder for string changing font of specified region
     */
    fun buildFontString(text: String, fontId: Int,
                        start: Int? = null, end: Int? = null): CharSequence {
        val string = SpannableString(text)
        // The font and size builders always pass 0 as span flags. ResourcesCompat.getFont may
        // yield null, and CustomTypefaceSpan then sets that null typeface on the paint.
        string.setSpan(
            CustomTypefaceSpan(ResourcesCompat.getFont(context, fontId)),
            start ?: 0, end ?: string.length, 0
        )
        return string
    }

    /**
     * Builder for string changing size of specified region
     */
    fun buildSizedString(text: String, size: Int,
                         start: Int? = null, end: Int? = null): CharSequence {
        val string = SpannableString(text)
        string.setSpan(
            AbsoluteSizeSpan(size), start ?: 0, end ?: string.length,
            0
        )
        return string
    }

    /**
     * Universal builder for spannable strings
     */
    fun buildString(text: String,
                    color: Int? = null, size: Int? = null, font: Int? = null,
                    start: Int = 0, end: Int = text.length, flags: Int = 0): CharSequence {
        // Unlike the single-style builders, start and end are non-null with defaults, so every
        // given style shares one range and one flag value; a null style is simply not applied.
        val string = SpannableString(text)
        color?.let { string.setSpan(ForegroundColorSpan(it), start, end, flags) }
        size?.let { string.setSpan(AbsoluteSizeSpan(it), start, end, flags) }
        font?.let {
            string.setSpan(
                CustomTypefaceSpan(ResourcesCompat.getFont(context, it)),
                start, end, flags
            )
        }
        return string
    }
}
