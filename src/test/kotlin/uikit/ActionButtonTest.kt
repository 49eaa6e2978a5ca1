/*
 * Robolectric tests for two different classes named ActionButton, one from the kit and one from
 * the app, both given their text through attrs. The kit test follows one button from its
 * attributes through the loading state to the disabled state, asserting on the nested info views.
 * The app test only checks that two attributes reach two text views.
 */
package uikit

import android.view.View
import android.widget.TextView
import carsharing.anytime.R
import com.airbnb.lottie.LottieAnimationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.belnolor.deli_ui_kit.button.ActionButton
import ru.belnolor.deli_ui_kit.button.ActionButtonPrimaryInfoView
import ru.belnolor.deli_ui_kit.button.ActionButtonSecondaryInfoView

@RunWith(RobolectricTestRunner::class)
class ActionButtonTest {

    @Test
    fun `kit action button shows the title and param set by its attrs and switches to the loader`() {
        val button = ActionButton(themedContext(), attrs(R.attr.action_button_title to "Pay", R.attr.action_button_param to "100 ₽"))
        val primary = button.findViewById<ActionButtonPrimaryInfoView>(R.id.vActionButtonPrimaryInfo)
        assertEquals("Pay", primary.findViewById<TextView>(R.id.vActionButtonTitle).text.toString())
        // No subtitle attribute is given, so the subtitle view is expected to be GONE while the
        // title shows.
        assertEquals(View.GONE, primary.findViewById<View>(R.id.vActionButtonSubtitle).visibility)
        val param = button.findViewById<ActionButtonSecondaryInfoView>(R.id.vActionButtonSecondaryInfo)
        assertEquals(View.VISIBLE, param.visibility)
        assertEquals("100 ₽", param.findViewById<TextView>(R.id.vActionButtonParamText).text.toString())

        // Loading is expected to show the loader, hide the primary info and make the button not
        // clickable.
        button.setLoadingState(true)
        assertEquals(View.VISIBLE, button.findViewById<LottieAnimationView>(R.id.vActionButtonLoader).visibility)
        assertEquals(View.GONE, primary.visibility)
        assertEquals(false, button.isClickable)

        // The disabled look is checked through the background child's alpha, which is expected to
        // be 0.5f.
        button.isEnabled = false
        assertEquals(0.5f, button.findViewById<View>(R.id.vActionButtonBackground).alpha)
    }

    @Test
    fun `app action button reads title and description through the pinned attr ids`() {
        // The class is fully qualified here to keep it apart from the kit ActionButton imported
        // above.
        val button = carsharing.anytime.presentation.view.ActionButton(
            themedContext(), attrs(R.attr.actionButtonTitle to "Extend", R.attr.actionButtonDescription to "2 days")
        )
        assertEquals("Extend", button.findViewById<TextView>(R.id.ActionButton_id2).text.toString())
        assertEquals("2 days", button.findViewById<TextView>(R.id.ActionButton_id).text.toString())
    }
}
