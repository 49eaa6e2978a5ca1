/*
 * A text view that takes touches landing on a URL span and opens that link when the finger lifts,
 * ignoring repeat opens within one second. Touches that miss every link go to the normal dispatch
 * unchanged.
 */
package ru.belnolor.deli_ui_kit.text_view

import android.content.Context
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatTextView

import ru.belnolor.util.android.extensions.openForView

open class DeliTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
): AppCompatTextView(context, attrs) {

    private var lastUrlOpenTime = 0L

    // Consumes touches that hit a URL span and opens its link on release
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val spannable = SpannableStringBuilder(text)

        // The first URL span whose box contains the touch point wins. The box's top and bottom
        // come only from the line holding the span's start.
        val link = spannable
            .getSpans(0, text.length, URLSpan::class.java)
            .firstOrNull {
                val start = spannable.getSpanStart(it)
                val end = spannable.getSpanEnd(it)

                val line = layout.getLineForOffset(start)
                // Layout coordinates are shifted by compound padding and scrollY before being
                // compared with the touch coordinates.
                val area = Rect(
                    layout.getPrimaryHorizontal(start).toInt() + compoundPaddingLeft,
                    layout.getLineTop(line) + compoundPaddingTop + scrollY,
                    layout.getPrimaryHorizontal(end).toInt() + compoundPaddingLeft,
                    layout.getLineBottom(line) + compoundPaddingTop + scrollY
                )

                area.contains(event.x.toInt(), event.y.toInt())
            }

        link ?: return super.dispatchTouchEvent(event)

        if (event.action == MotionEvent.ACTION_UP) {
            handleLinkClick(link.url)
        }

        // Every event over a link is consumed, including DOWN and MOVE, so normal text view touch
        // handling never sees it.
        return true
    }

    private fun handleLinkClick(url: String) {
        val clickTime = System.currentTimeMillis()
        if (clickTime - lastUrlOpenTime > URL_OPEN_THROTTLE) {
            context.openForView(url)
        }
        // This is updated even when the open was skipped. With taps at 0, 600 and 1200 ms, only
        // the first opens, because each gap is 600 ms, which is not over 1000.
        lastUrlOpenTime = clickTime
    }

    private companion object {
        const val URL_OPEN_THROTTLE = 1000L
    }
}
