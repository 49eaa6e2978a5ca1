/*
 * Robolectric tests that build kit and app views straight from a themed context and hand-made
 * attribute sets, as layout inflation would, and then check their child views. Each test reads
 * children by id and drives a state change, a switch or a click. It then asserts visibility, text
 * or what a recording listener received.
 */
package uikit

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import carsharing.anytime.R
import carsharing.anytime.presentation.view.SwitchView
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.belnolor.deli_ui_kit.action.DeliActionState
import ru.belnolor.deli_ui_kit.action.DeliActionView
import ru.belnolor.deli_ui_kit.auto_scroll.DeliAutoScrollView

@RunWith(RobolectricTestRunner::class)
class ActionAndSwitchViewsTest {

    @Test
    fun `deli action shows its title and turns into the pill and the loader`() {
        // The title is given only through the attribute set, and the next line expects it copied
        // into the sausage title text.
        val action = DeliActionView(themedContext(), attrs(R.attr.deli_action_title to "Open car"))
        assertEquals("Open car", action.findViewById<TextView>(R.id.vDeliActionSausageTitle).text.toString())
        val pill = action.findViewById<View>(R.id.vDeliActionPill)
        assertEquals(View.GONE, pill.visibility)
        // The checks read visibility right after each call, so states are set with animate =
        // false.
        action.setState(DeliActionState.Pill, animate = false)
        assertEquals(View.VISIBLE, pill.visibility)
        assertEquals(View.VISIBLE, action.findViewById<View>(R.id.vDeliActionPillIcon).visibility)
        // In Loading, the loader is expected to be shown and the pill icon hidden, so the two swap
        // places inside the same pill.
        action.setState(DeliActionState.Loading, animate = false)
        assertEquals(View.VISIBLE, action.findViewById<View>(R.id.vDeliActionPillLoader).visibility)
        assertEquals(View.GONE, action.findViewById<View>(R.id.vDeliActionPillIcon).visibility)
    }

    @Test
    fun `switch view takes its title through the pinned attr id and reports switching`() {
        val view = SwitchView(themedContext(), attrs(R.attr.switchViewTitle to "Full tank"))
        assertEquals("Full tank", view.findViewById<AppCompatTextView>(R.id.TimeView_id5).text.toString())
        val changes = mutableListOf<Boolean>()
        view.setOnSwitchChangedListener { changes.add(it) }
        // The inner SwitchMaterial is checked directly, not through SwitchView, so this proves
        // that a change made on the child reaches both the listener and the switch property.
        view.findViewById<SwitchMaterial>(R.id.SwitchView_id).isChecked = true
        assertEquals(listOf(true), changes)
        assertTrue(view.switch)
    }

    @Test
    fun `auto scroll count label caps at the max count and the button runs the action once`() {
        // The max count is passed as its XML string. A count of 12 is above 9, so the label is
        // expected to read 9+.
        val view = DeliAutoScrollView(themedContext(), attrs(R.attr.deli_auto_scroll_max_count to "9"))
        // The label is made visible before the count is set, and the later visibility check
        // depends on that.
        view.mutateCountLabelVisibility(true)
        view.mutateCountLabel(12, true)
        val label = view.findViewById<TextView>(R.id.vDeliAutoScrollCountLabel)
        assertEquals("9+", label.text.toString())
        assertEquals(View.VISIBLE, label.visibility)
        var runs = 0
        view.setOnClickAction { runs++ }
        // One performClick on the inner button must run the action exactly once, so runs ends at
        // 1.
        view.findViewById<View>(R.id.vDeliAutoScrollButton).performClick()
        assertEquals(1, runs)
    }
}
