/*
 * Robolectric tests for four kit list item views, each built from attrs and checked through its
 * children. They cover the icon item's section background, the switcher item's checked state and
 * click reporting, and the button item's action. They also check the double item, whose left and
 * right halves reuse the same title id inside two containers.
 */
package uikit

import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import carsharing.anytime.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.belnolor.deli_ui_kit.list_item.button.ButtonListItem
import ru.belnolor.deli_ui_kit.list_item.double_.DoubleListItem
import ru.belnolor.deli_ui_kit.list_item.icon.IconListItem
import ru.belnolor.deli_ui_kit.list_item.switcher.SwitcherListItem

@RunWith(RobolectricTestRunner::class)
class ListItemsTest {

    /**
     * Reads a child's text by id. It is called on whole items and on the nested halves of the
     * double item.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun `icon list item shows title and param, and a sole section puts the layered background on its content`() {
        // The section value sole is an enum given by its XML name.
        val item = IconListItem(
            themedContext(),
            attrs(
                R.attr.list_item_title to "Balance",
                R.attr.icon_list_item_param_title to "500",
                R.attr.list_item_section to "sole"
            )
        )
        assertEquals("Balance", item.text(R.id.vListItemTitle))
        assertEquals("500", item.text(R.id.vListItemParamTitle))
        val container = item.findViewById<ConstraintLayout>(R.id.vSectionItemContainer)
        // A sole section is expected to put a LayerDrawable on the inner container and to leave
        // the item itself without a background.
        assertTrue(container.background is LayerDrawable)
        assertNull(item.background)
    }

    @Test
    fun `switcher list item starts from its attr, switches and reports clicks`() {
        val item = SwitcherListItem(
            themedContext(),
            attrs(R.attr.list_item_title to "Push", R.attr.switcher_list_item_is_checked to "true")
        )
        val switch = item.findViewById<SwitchCompat>(R.id.vSwitchListItemSecondaryViewSwitcher)
        assertTrue(switch.isChecked)
        // Setting isCheckedState to false must carry through to the inner SwitchCompat.
        item.isCheckedState = false
        assertFalse(switch.isChecked)
        var clicks = 0
        // The click is performed on the switch's parent, not on the switch, so the listener is
        // expected to sit on that container.
        item.setOnClickListenerAction { clicks++ }
        (switch.parent as View).performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun `button list item shows its action text and reports the action`() {
        val item = ButtonListItem(themedContext(), attrs(R.attr.button_list_item_action_text to "Pay"))
        val button = item.findViewById<TextView>(R.id.vListItemButton)
        assertEquals("Pay", button.text.toString())
        var clicks = 0
        item.setOnButtonClickAction { clicks++ }
        button.performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun `double list item shows both halves`() {
        val item = DoubleListItem(
            themedContext(),
            attrs(R.attr.double_list_item_title_left to "From", R.attr.double_list_item_title_right to "To")
        )
        // Both halves contain a vListItemTitle, so each lookup starts from its own half to reach
        // the right title.
        assertEquals("From", item.findViewById<View>(R.id.vDoubleListItemLeft).text(R.id.vListItemTitle))
        assertEquals("To", item.findViewById<View>(R.id.vDoubleListItemRight).text(R.id.vListItemTitle))
    }
}
