/*
 * Robolectric tests for link taps on DeliTextView and for the peek height of DeliBottomSheet.
 * layoutAt measures with an exact width and an at-most height, then lays the view out at its
 * measured height. tap dispatches a down event and an up event at one point, so the view's touch
 * handling sees a whole tap.
 */
package uikit

import android.app.Activity
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import carsharing.anytime.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.belnolor.deli_ui_kit.bottom_sheet.DeliBottomSheet
import ru.belnolor.deli_ui_kit.text_view.DeliTextView

@RunWith(RobolectricTestRunner::class)
class TextAndSheetViewsTest {

    private fun View.layoutAt(width: Int, height: Int) {
        // AT_MOST lets the content choose its own height, up to the given limit.
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST))
        layout(0, 0, width, measuredHeight)
    }

    private fun View.tap(x: Float, y: Float) {
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            val event = MotionEvent.obtain(0, 0, it, x, y, 0)
            dispatchTouchEvent(event)
            event.recycle()
        }
    }

    @Test
    fun `text view opens a tapped link once and ignores a quick second tap`() {
        // A real, set-up Activity is used so that the started activity can be read back from its
        // shadow.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = DeliTextView(activity)
        view.text = SpannableString("Rules of rent").apply {
            // The URL span covers the first five characters, the word Rules.
            setSpan(URLSpan("https://example.org/rules"), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.layoutAt(700, 500)
        val app = shadowOf(activity)

        // An x of 2 px and half the height of the first line put the tap inside the linked text.
        view.tap(2f, view.layout.getLineBottom(0) / 2f)
        val opened = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/rules", opened.dataString)

        // The same tap is repeated at once, again with event times of 0, and it is expected to
        // start nothing.
        view.tap(2f, view.layout.getLineBottom(0) / 2f)
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun `bottom sheet peeks at the height of its content`() {
        val sheet = DeliBottomSheet(themedContext())
        val content = sheet.findViewById<FrameLayout>(R.id.vDeliBottomSheetContent)
        // A 300 px child goes into the content frame, and the sheet is then laid out with up to
        // 1500 px of room.
        content.addView(View(themedContext()), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300))
        sheet.layoutAt(700, 1500)
        // The peek height of the behavior attached to the content is expected to match the child's
        // 300 px.
        assertEquals(300, BottomSheetBehavior.from(content).peekHeight)
    }
}
