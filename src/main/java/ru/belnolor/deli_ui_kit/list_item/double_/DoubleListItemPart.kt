/*
 * Lays out a title-and-subtitle block beside a right-hand icon in one horizontal row, and passes
 * each property set on it straight to the child view that shows it. The properties keep their last
 * value so it can be read back; the text setters keep nothing and always treat their text as HTML.
 */
package ru.belnolor.deli_ui_kit.list_item.double_

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatImageView
import ru.belnolor.deli_ui_kit.base.Icon
import ru.belnolor.deli_ui_kit.base.setIcon
import ru.belnolor.deli_ui_kit.list_item.ListItemPrimaryInfoView

/**
 * One half of a [DoubleListItem]: title and subtitle with an icon on the right.
 */
class DoubleListItemPart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val primaryInfo = ListItemPrimaryInfoView(context)
    private val iconView = AppCompatImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Width 0 with weight 1 gives the text all the space the icon leaves.
        addView(primaryInfo, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(iconView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    var rightIcon: Icon? = null
        set(value) {
            field = value
            iconView.setIcon(value)
        }

    var rightIconColor: ColorStateList? = null
        set(value) {
            field = value
            // A null value removes the icon's tint.
            iconView.imageTintList = value
        }

    @StyleRes
    var titleStyle: Int? = null
        set(value) {
            field = value
            // A null style is stored but not applied, so the view keeps the style it had.
            value?.let { primaryInfo.setTitleStyle(it) }
        }

    @StyleRes
    var subTitleStyle: Int? = null
        set(value) {
            field = value
            value?.let { primaryInfo.setSubTitleStyle(it) }
        }

    fun setTitle(title: CharSequence) = primaryInfo.setTitle(title, isHtml = true)

    fun setSubTitle(subTitle: CharSequence) = primaryInfo.setSubTitle(subTitle, isHtml = true)
}
