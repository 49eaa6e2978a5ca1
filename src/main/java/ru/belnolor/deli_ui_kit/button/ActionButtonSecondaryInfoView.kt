/*
 * Shows one text label next to an icon in a horizontally centered row. The title's textValue
 * callback hides the label when it is blank. The icon setter picks a tint from the color cached by
 * setIconColor before showing the icon.
 */
package ru.belnolor.deli_ui_kit.button

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import kotlinx.android.synthetic.main.view_action_button_secondary_info.view.*
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.deli_ui_kit.base.Icon
import ru.belnolor.deli_ui_kit.base.setIcon
import ru.belnolor.util.android.extensions.changeStyle
import ru.belnolor.util.android.extensions.goneIf
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.textValue
import ru.belnolor.util.extensions.orFalse

class ActionButtonSecondaryInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * This block must come before the delegate below, which reads the inflated label.
     */
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        inflate(R.layout.view_action_button_secondary_info)
    }

    private val titleDelegate = vActionButtonParamText.textValue { view, s ->
        view.goneIf(s.isBlank())
    }
    private var cacheIconColor: ColorStateList? = null

    var title: CharSequence by titleDelegate
    var icon: Icon? = null
        set(value) {
            field = value
            // This line reads the property just assigned, so the new icon's themeColor decides the
            // tint: true reuses the cached color, while false or null clears it.
            vActionButtonParamIcon.imageTintList = cacheIconColor.takeIf { icon?.themeColor.orFalse() }
            vActionButtonParamIcon.setIcon(value)
        }

    fun setTitleStyle(@StyleRes style: Int) = vActionButtonParamText.changeStyle(style)
    fun setTitleColor(color: ColorStateList) = vActionButtonParamText.setTextColor(color)
    /**
     * Tints the current icon at once and caches the color for icons set later.
     */
    fun setIconColor(color: ColorStateList?) {
        vActionButtonParamIcon.imageTintList = color
        cacheIconColor = color
    }
}
