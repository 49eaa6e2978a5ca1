/*
 * Supplies an Html.TagHandler that maps strike and s tags to strikethrough, sup and superscript
 * tags to a raised, smaller run, and crossed tags to a CrossSpan. On an opening tag, each span is
 * attached as a zero-width mark at the current end of the output. On the closing tag, the latest
 * matching mark is removed, and a new span of the same class is set from that mark's position to
 * the new end. Unknown tags are ignored.
 */
package ru.belnolor.util.android.data

import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.SuperscriptSpan

object DeliHtmlTagHandler {

    /**
     * Superscript text is drawn at 65% of the surrounding size.
     */
    private const val SUPERSCRIPT_PROPORTION = 0.65f

    private const val TAG_S = "s"
    private const val TAG_STRIKE = "strike"
    private const val TAG_SUPERSCRIPT = "superscript"
    private const val TAG_SUP = "sup"
    private const val TAG_CROSSED = "crossed"

    /**
     * Built once on first access and shared; all per-tag state lives in the output's marks.
     */
    val instance: Html.TagHandler by lazy {
        Html.TagHandler { opening, tag, output, _ ->

            val span = when (tag) {
                TAG_STRIKE, TAG_S -> listOf(StrikethroughSpan())
                TAG_SUPERSCRIPT, TAG_SUP -> listOf(SuperscriptSpan(), RelativeSizeSpan(SUPERSCRIPT_PROPORTION))
                TAG_CROSSED -> {
                    // The zero-width space is appended for both the opening and the closing tag.
                    // With empty content, opening inserts one and marks after it, and closing
                    // inserts another, so the span covers that one character instead of being
                    // dropped.
                    output.insert(output.length, "\u200b")
                    listOf(CrossSpan())
                }
                else -> null
            }

            span?.forEach { s ->
                if (opening) {
                    start(output, s)
                } else {
                    end(output, s)
                }
            }
        }
    }


    private fun end(text: Editable, mark: Any) {
        val len = text.length
        // The closing tag pairs with the last open mark of the same class returned by getSpans.
        val obj = getLast(text, mark.javaClass)
        val where = text.getSpanStart(obj)

        text.removeSpan(obj)

        // An empty range, where nothing was appended since the mark, gets no span.
        if (where != len) {
            text.setSpan(mark, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun <T> getLast(text: Spanned, kind: Class<T>): T? {
        // Only zero-width marks left by start count, so spans already closed with exclusive flags
        // are skipped.
        val objs = text.getSpans(0, text.length, kind).filter { text.getSpanFlags(it) == Spannable.SPAN_MARK_MARK }
        return if (objs.isEmpty()) {
            null
        } else objs[objs.size - 1]
    }

    private fun start(text: Editable, mark: Any) {
        val len = text.length
        // The mark sits at the current end so that text appended later falls after it until the
        // closing tag.
        text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK)
    }
}
