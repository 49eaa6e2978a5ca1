/*
 * Robolectric tests for the kit toast and two toolbar views. The toast test shows a DeliToast and
 * reads its text through ShadowToast from the custom view of the latest toast. The toolbar tests
 * build each view from attrs and check the title and the actions' visibility and text. They click
 * one action with a counting listener, and for DeliToolbar they set new data to see the subtitle
 * change.
 */
package uikit

import android.view.View
import android.widget.TextView
import carsharing.anytime.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.belnolor.deli_ui_kit.toast.DeliToast
import ru.belnolor.deli_ui_kit.toolbar.DeliToolbar
import ru.belnolor.deli_ui_kit.toolbar.DeliToolbarData
import ru.belnolor.deli_ui_kit.toolbar.ToolbarView

@RunWith(RobolectricTestRunner::class)
class ToastAndToolbarsTest {

    @Test
    fun `toast shows its text in its own view`() {
        DeliToast(themedContext(), "Saved").show()
        // ShadowToast keeps the last toast shown, and its view must be non-null, so DeliToast is
        // expected to set a custom view.
        val view = ShadowToast.getLatestToast().view!!
        assertEquals("Saved", view.findViewById<TextView>(R.id.vDeliToastText).text.toString())
    }

    @Test
    fun `deli toolbar takes its title and type from attrs and reports its right text action`() {
        // The toolbar type and the right action type are enum values given by their XML names. A
        // right action of type text must be visible and show the given text.
        val toolbar = DeliToolbar(
            themedContext(),
            attrs(
                R.attr.deli_toolbar_title to "Profile",
                R.attr.deli_toolbar_type to "full_screen",
                R.attr.deli_toolbar_action_right_type to "text",
                R.attr.deli_toolbar_action_right_text to "Done"
            )
        )
        assertEquals("Profile", toolbar.findViewById<TextView>(R.id.vTitle).text.toString())
        val done = toolbar.findViewById<TextView>(R.id.vRightTextAction)
        assertEquals(View.VISIBLE, done.visibility)
        assertEquals("Done", done.text.toString())
        var clicks = 0
        toolbar.setOnRightTextActionClickListener { clicks++ }
        done.performClick()
        assertEquals(1, clicks)

        // setData is called after construction, and the subtitle from DeliToolbarData must appear.
        toolbar.setData(DeliToolbarData("Profile", "Personal data"))
        assertEquals("Personal data", toolbar.findViewById<TextView>(R.id.vSubtitle).text.toString())
    }

    @Test
    fun `toolbar view shows title from attrs, back action only when enabled`() {
        val toolbar = ToolbarView(
            themedContext(),
            attrs(R.attr.toolbar_title to "Rules", R.attr.toolbar_action_back_enabled to "true")
        )
        assertEquals("Rules", toolbar.findViewById<TextView>(R.id.vToolbarTitle).text.toString())
        // No subtitle attribute was given, so the subtitle is expected to be GONE.
        assertEquals(View.GONE, toolbar.findViewById<View>(R.id.vToolbarSubtitle).visibility)
        val back = toolbar.findViewById<View>(R.id.vToolbarActionBack)
        assertEquals(View.VISIBLE, back.visibility)
        var backs = 0
        toolbar.setOnActionBackClickListener { backs++ }
        back.performClick()
        assertEquals(1, backs)
        // The close action only has to be present in the layout, and its visibility is not
        // checked.
        assertNotNull(toolbar.findViewById<View>(R.id.vToolbarActionClose))
    }
}
