package carsharing.anytime

import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import org.robolectric.Shadows.shadowOf

/**
 * Taps this view as a finger would: brought into sight in its laid-out window, which gets a touch
 * at the view's centre; the click that the view posts runs. A control with no size, or hidden, gets
 * nothing.
 */
fun View.touch() = touch(Rect(0, 0, width, height), width / 2f, height / 2f)

/** As [touch], at the point ([x], [y]) of this view, which is brought into sight. */
fun View.touch(x: Float, y: Float) = touch(Rect(x.toInt(), y.toInt(), x.toInt() + 1, y.toInt() + 1), x, y)

private fun View.touch(sight: Rect, x: Float, y: Float) {
    shadowOf(Looper.getMainLooper()).idle()
    requestRectangleOnScreen(sight, true)
    shadowOf(Looper.getMainLooper()).idle()
    val at = IntArray(2).also { getLocationInWindow(it) }
    listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        val event = MotionEvent.obtain(0, 0, it, at[0] + x, at[1] + y, 0)
        rootView.dispatchTouchEvent(event)
        event.recycle()
    }
    shadowOf(Looper.getMainLooper()).idle()
}
