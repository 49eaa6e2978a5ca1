/*
 * Builds a list item whose secondary area is an IconListItemSecondaryInfoView that shows a title,
 * a subtitle and a right icon. The constructor reads styled attributes and attaches that view. It
 * keeps the attribute title and subtitle colors in configCache, then pushes the text and icon into
 * the view. After construction, the public setters only forward to that same view. setClickArea
 * and setOnClickListener together decide whether the whole item or only the secondary view
 * receives clicks.
 */
package ru.belnolor.deli_ui_kit.list_item.icon

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.deli_ui_kit.base.Icon
import ru.belnolor.deli_ui_kit.list_item.ListItem
import ru.belnolor.util.android.extensions.getDimen
import ru.belnolor.util.android.extensions.onAttrs

open class IconListItem @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null
) : ListItem(context, attrs) {

    /**
     * Built without this item's attrs; its settings come through the setters. It is first created
     * inside the init block.
     */
    private val secondaryInfo by lazy { IconListItemSecondaryInfoView(context, null) }
    /**
     * Holds the colors read from attributes in init. It is the middle fallback in the two text
     * color setters.
     */
    private var configCache: IconListItemUiConfig? = null

    /**
     * Last-resort text color, used when neither the caller nor the attributes give one.
     */
    private val colorBlack by lazy { ColorStateList.valueOf(Color.BLACK) }
    private val size16 by lazy { getDimen(R.dimen.size_16) }

    init {
        onAttrs(attrs, R.styleable.IconListItem, 0, R.style.IconListItem) {
            setListItemSecondaryInfo(secondaryInfo)
            configCache = IconListItemUiConfig(
                titleColor = getColorStateList(R.styleable.IconListItem_icon_list_item_param_title_color),
                subTitleColor = getColorStateList(R.styleable.IconListItem_icon_list_item_param_subtitle_color)
            )
            setParamTitle(getString(R.styleable.IconListItem_icon_list_item_param_title).orEmpty())
            setParamSubTitle(getString(R.styleable.IconListItem_icon_list_item_param_subtitle).orEmpty())
            // A missing attribute yields 0, which takeIf turns into a null icon. Any other id
            // becomes a drawable sized by size16 in both width and height.
            val icon = getResourceId(R.styleable.IconListItem_icon_list_item_right_icon, 0)
            setRightIcon(
                icon.takeIf { it != 0 }
                    ?.let { Icon.Drawable(it, width = size16, height = size16) }
            )
            // Must run after setRightIcon, because assigning the icon resets the tint in the
            // secondary view; swapping the two calls would lose this color.
            setRightIconColor(getColorStateList(R.styleable.IconListItem_icon_list_item_right_icon_color))
        }
    }

    /**
     * Params and All each leave exactly one of the item and secondaryInfo clickable. None disables
     * both but keeps the background and padding from any earlier call. View.setOnClickListener
     * makes a view clickable again, so call this after setOnClickListener.
     */
    fun setClickArea(clickArea: IconListItemClickArea) {
        when (clickArea) {
            is IconListItemClickArea.Params -> {
                isClickable = false
                secondaryInfo.apply {
                    setBackgroundResource(clickArea.backgroundId)
                    setPadding(
                        clickArea.paddingHorizontal,
                        clickArea.paddingVertical,
                        clickArea.paddingHorizontal,
                        clickArea.paddingVertical
                    )
                    isClickable = true
                }
            }
            is IconListItemClickArea.All -> {
                isClickable = true
                secondaryInfo.apply {
                    background = null
                    // Replaces any padding set by Params with a single start inset of space_8.
                    setPadding(getDimen(R.dimen.space_8), 0, 0, 0)
                    isClickable = false
                }
            }
            is IconListItemClickArea.None -> {
                isClickable = false
                secondaryInfo.isClickable = false
            }
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // The same listener goes to both views, so it fires from whichever one setClickArea left
        // clickable.
        super.setOnClickListener(l)
        secondaryInfo.setOnClickListener(l)
    }

    fun setOnIconClickAction(action: () -> Unit) {
        secondaryInfo.setOnIconClickAction(action)
    }

    fun setParamSubTitle(subTitle: CharSequence) {
        secondaryInfo.subTitle = subTitle
    }

    fun setParamSubTitleColor(colorStateList: ColorStateList?) {
        // Null falls back to the attribute color, then to black. So null restores the attribute
        // subtitle color, or gives black text if no attribute was set.
        secondaryInfo.setSubTitleColor(colorStateList ?: configCache?.subTitleColor ?: colorBlack)
    }

    fun setParamTitle(title: CharSequence) {
        secondaryInfo.title = title
    }

    fun setParamTitleColor(colorStateList: ColorStateList?) {
        // Same fallback order as setParamSubTitleColor, using the attribute title color.
        secondaryInfo.setTitleColor(colorStateList ?: configCache?.titleColor ?: colorBlack)
    }

    fun setRightIcon(icon: Icon?) {
        secondaryInfo.icon = icon
    }

    /**
     * Null removes the tint. The value is also cached by the view and reapplied when a later icon
     * has themeColor set.
     */
    fun setRightIconColor(colorStateList: ColorStateList?) {
        secondaryInfo.setIconColor(colorStateList)
    }

}
