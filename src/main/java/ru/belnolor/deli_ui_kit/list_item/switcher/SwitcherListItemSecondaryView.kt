/*
 * A vertical row, aligned to the end and centered vertically, that inflates a title and a switch.
 * The title and switch properties delegate to those inflated children. Enabling or disabling the
 * row applies the same state to the switch and to the row's clickability. The color setters apply
 * tint lists directly to the switch, and a null value is passed on unchanged.
 */
package ru.belnolor.deli_ui_kit.list_item.switcher

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.view_list_item_switcher.view.*
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.util.android.extensions.getDimen
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.switchValue
import ru.belnolor.util.android.extensions.textValue
import ru.belnolor.util.android.extensions.visibleIf

class SwitcherListItemSecondaryView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet) {

    /**
     * Lazy, so the dimension is resolved on first use inside init.
     */
    private val space20 by lazy { getDimen(R.dimen.space_20) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
        // There is no end padding, so the switch sits flush against the right edge.
        setPadding(space20, space20, 0, space20)
        // Must run before the title and switch delegates are created. Kotlin runs initializers in
        // declaration order, so moving those properties above init would touch views that do not
        // exist yet.
        inflate(R.layout.view_list_item_switcher)
    }

    /** The title is hidden while it is blank. */
    var title: CharSequence by vSwitchListItemSecondaryViewTitle.textValue { view, title ->
        view.visibleIf(title.isNotBlank())
    }

    /**
     * Reads and writes the switch's checked value.
     */
    var switch: Boolean by vSwitchListItemSecondaryViewSwitcher.switchValue()

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        vSwitchListItemSecondaryViewSwitcher.isEnabled = enabled
        // Clickability follows the enabled state, so enabling the row again makes it clickable
        // again.
        isClickable = enabled
    }

    fun setThumbColor(thumbColor: ColorStateList?) {
        vSwitchListItemSecondaryViewSwitcher.thumbTintList = thumbColor
    }

    fun setTrackColor(trackColor: ColorStateList?) {
        vSwitchListItemSecondaryViewSwitcher.trackTintList = trackColor
    }
}
