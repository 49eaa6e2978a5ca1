/*
 * Builds two-line coloured text and attaches debounced click listeners to views.
 */
package carsharing.anytime.utils

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import carsharing.anytime.R

@SuppressLint("ResourceType")
fun buildColoredText(
    context: Context,
    highlighted: CharSequence,
    suffix: CharSequence,
    color : Int = R.color.grey
): CharSequence {
    // The appended text goes into this same builder, so its length is captured before the newline
    // and suffix are added.
    val part1 = SpannableStringBuilder(highlighted)
    val part1Length = part1.length
    val part2 = part1.append('\n').append(suffix)
    // For highlighted text "12", the span covers 0 to 2 in black. The coloured span then runs from
    // 2, including the newline, to the end.
    part2.setSpan(
        ForegroundColorSpan(
            androidx.core.content.ContextCompat.getColor(
                context,
                android.R.color.black
            )
        ), 0, part1Length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    // The color argument is a colour resource ID that is resolved here, not a raw colour value.
    part2.setSpan(
        ForegroundColorSpan(
            androidx.core.content.ContextCompat.getColor(
                context,
                color
            )
        ), part1Length, part2.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    return part2
}

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    // This uses the default 300 ms interval, so taps within 300 ms of the last accepted tap are
    // dropped.
    val safeClickListener = DebouncedClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}
