/*
 * Inflates the parameter block of an icon list item and gives access to its title, subtitle and
 * icon views. The text properties delegate to the two TextViews through textValue. Its callback
 * calls goneIf with whether the new text is blank. The icon tint is remembered in
 * themeIconColorCache, so assigning a new icon keeps that tint for theme-colored icons and drops
 * it otherwise.
 */
package ru.belnolor.deli_ui_kit.list_item.icon

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.deli_ui_kit.base.Icon
import ru.belnolor.deli_ui_kit.base.setIcon
import ru.belnolor.util.android.extensions.goneIf
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.textValue
import ru.belnolor.util.extensions.orFalse

class IconListItemSecondaryInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Last value passed to setIconColor, null included. The icon setter reapplies it only for
     * icons whose themeColor is true.
     */
    private var themeIconColorCache: ColorStateList? = null

    init {
        inflate(R.layout.view_list_item_secondary_info)
        setPadding(0, 0, 0, 0)
    }

    /**
     * Must stay below init: Kotlin runs property initializers and init blocks in source order.
     * This way the layout is inflated before these findViewById calls, which would return null if
     * moved above init.
     */
    var title by findViewById<TextView>(R.id.vListItemParamTitle).textValue { view, text -> view.goneIf(text.isBlank()) }
    var subTitle by findViewById<TextView>(R.id.vListItemParamSubTitle).textValue { view, text -> view.goneIf(text.isBlank()) }
    var icon: Icon? = null
        set(value) {
            field = value
            val iconView = findViewById<AppCompatImageView>(R.id.vListItemParamIcon)
            // the cached tint is kept only for icons that use the theme color
            setIconColor(if (icon?.themeColor.orFalse()) themeIconColorCache else null)
            iconView.setIcon(value)
        }

    /**
     * The image tint and the cache always change together, and the expression yields Unit.
     */
    fun setIconColor(colorStateList: ColorStateList?) = findViewById<AppCompatImageView>(R.id.vListItemParamIcon)
        .apply { imageTintList = colorStateList }
        .run { themeIconColorCache = colorStateList }

    fun setOnIconClickAction(action: () -> Unit) {
        findViewById<AppCompatImageView>(R.id.vListItemParamIcon).apply {
            setBackgroundResource(R.drawable.dw_ripple_white_corner_12)
            // Each call replaces the earlier action. As a clickable child, the icon takes its own
            // taps instead of passing them to the item's listener.
            setOnClickListener { action() }
        }
    }

    fun setSubTitleColor(color: ColorStateList) {
        findViewById<TextView>(R.id.vListItemParamSubTitle).apply {
            setTextColor(color)
        }
    }

    fun setTitleColor(color: ColorStateList) {
        findViewById<TextView>(R.id.vListItemParamTitle).apply {
            setTextColor(color)
        }
    }

}
