/*
 * Shows two halves side by side, left and right, each with a title, subtitle, icon and its own
 * click listener, plus a divider. The layout and default style are handed to SectionItem, and init
 * reads both halves' texts and icons from XML attributes. Every setter forwards to one of the two
 * inner views. The divider tint follows the colour passed to onDrawInnerStroke, which is
 * remembered so it can be reapplied.
 */
package ru.belnolor.deli_ui_kit.list_item.double_

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.annotation.StyleRes
import kotlinx.android.synthetic.main.view_double_list_item.view.*
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.deli_ui_kit.base.Icon
import ru.belnolor.deli_ui_kit.list_item.SectionItem
import ru.belnolor.util.android.extensions.getDimen
import ru.belnolor.util.android.extensions.onAttrs

open class DoubleListItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SectionItem(context, attrs, R.layout.view_double_list_item, R.style.DoubleListItem) {

    /**
     * Last colour passed to onDrawInnerStroke; while it is null, applying it clears the divider
     * tint.
     */
    private var innerStrokeColor: ColorStateList? = null

    /**
     * Resolved on first use inside init; both icons are drawn as a square of this size.
     */
    private val size16 by lazy { getDimen(R.dimen.size_16) }

    init {
        onAttrs(attrs, R.styleable.DoubleListItem, 0, R.style.DoubleListItem) {
            setTitleLeft(getString(R.styleable.DoubleListItem_double_list_item_title_left).orEmpty())
            setSubTitleLeft(getString(R.styleable.DoubleListItem_double_list_item_subtitle_left).orEmpty())
            // A missing icon attribute gives resource id 0, which is still wrapped in an
            // Icon.Drawable rather than passed as null.
            setIconLeft(
                Icon.Drawable(
                    resId = getResourceId(R.styleable.DoubleListItem_double_list_item_icon_left, 0),
                    width = size16,
                    height = size16,
                )
            )

            setTitleRight(getString(R.styleable.DoubleListItem_double_list_item_title_right).orEmpty())
            setSubTitleRight(getString(R.styleable.DoubleListItem_double_list_item_subtitle_right).orEmpty())
            setIconRight(
                Icon.Drawable(
                    resId = getResourceId(R.styleable.DoubleListItem_double_list_item_icon_right, 0),
                    width = size16,
                    height = size16,
                )
            )

            // Applies the stroke colour remembered so far once both halves are filled in.
            checkDividerColor()
        }
    }

    private fun checkDividerColor() {
        // If the divider view is not found, nothing is tinted.
        vDoubleListItemDivider?.imageTintList = innerStrokeColor
    }

    /**
     * Keeps the colour as well as passing it up, so the divider is tinted to match the stroke now
     * and when it is applied again.
     */
    override fun onDrawInnerStroke(color: ColorStateList) {
        super.onDrawInnerStroke(color)
        innerStrokeColor = color
        checkDividerColor()
    }

    /**
     * The left half shows its icon in its rightIcon slot; setIconRight does the same for the right
     * half.
     */
    fun setIconLeft(icon: Icon?) = with(vDoubleListItemLeft) { rightIcon = icon }

    fun setIconLeftColor(color: ColorStateList?) = with(vDoubleListItemLeft) { rightIconColor = color }

    fun setIconRight(icon: Icon?) = with(vDoubleListItemRight) { rightIcon = icon }

    fun setIconRightColor(color: ColorStateList?) = with(vDoubleListItemRight) { rightIconColor = color }

    /**
     * Each half holds one listener, so a new call replaces the previous one.
     */
    fun setLeftItemClickListener(action: () -> Unit) = vDoubleListItemLeft.setOnClickListener { action.invoke() }

    fun setRightItemClickListener(action: () -> Unit) = vDoubleListItemRight.setOnClickListener { action.invoke() }

    fun setSubTitleLeft(subTitle: CharSequence) = with(vDoubleListItemLeft) { setSubTitle(subTitle) }

    fun setSubTitleLeftStyle(@StyleRes style: Int?) = with(vDoubleListItemLeft) { subTitleStyle = style }

    fun setSubTitleRight(subTitle: CharSequence) = with(vDoubleListItemRight) { setSubTitle(subTitle) }

    fun setSubTitleRightStyle(@StyleRes style: Int?) = with(vDoubleListItemRight) { subTitleStyle = style }

    fun setTitleLeft(title: CharSequence) = with(vDoubleListItemLeft) { setTitle(title) }

    fun setTitleLeftStyle(@StyleRes style: Int?) = with(vDoubleListItemLeft) { titleStyle = style }

    fun setTitleRight(title: CharSequence) = with(vDoubleListItemRight) { setTitle(title) }

    fun setTitleRightStyle(@StyleRes style: Int?) = with(vDoubleListItemRight) { titleStyle = style }

}
