/*
 * A list row view whose title, secondary title, subtitle, their styles and colors, and a left icon
 * come from XML attributes of the ListItem styleable and can be changed later through public
 * setters. The constructor reads the attributes into configCache and then pushes them through the
 * same setters callers use. Each setter forwards to the inner primary-info view, and when given
 * null it falls back first to the cached attribute value and then to a built-in default.
 * Subclasses put their own trailing content in the row through setListItemSecondaryInfo.
 */
package ru.belnolor.deli_ui_kit.list_item

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatImageView

import kotlinx.android.synthetic.main.view_list_item.view.vListItemPrimaryInfo

import ru.belnolor.deli_ui_kit.R
import ru.belnolor.deli_ui_kit.base.Icon
import ru.belnolor.deli_ui_kit.base.setIcon
import ru.belnolor.util.android.extensions.getDimen
import ru.belnolor.util.android.extensions.onAttrs

/**
 * Abstract, so only subclasses are instantiated; the super call hands SectionItem the
 * view_list_item layout, which the synthetic vListItemPrimaryInfo property refers to.
 */
abstract class ListItem : SectionItem {

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : super(context, attrs, R.layout.view_list_item) {
        // Attributes are resolved with R.style.ListItem as the default style, so values missing
        // from both the XML tag and the theme come from that style.
        onAttrs(attrs, R.styleable.ListItem, 0, R.style.ListItem) {
            // A missing style attribute comes back as NO_VALUE (-1); the style setters treat a
            // cached -1 as absent and use their built-in style instead.
            val titleStyle =
                getResourceId(R.styleable.ListItem_list_item_title_style, NO_VALUE)
            val titleSecondaryStyle =
                getResourceId(R.styleable.ListItem_list_item_title_secondary_style, NO_VALUE)
            val subTitleStyle =
                getResourceId(R.styleable.ListItem_list_item_subtitle_style, NO_VALUE)

            val titleColor =
                getColorStateList(R.styleable.ListItem_list_item_title_color)
            val titleSecondaryColor =
                getColorStateList(R.styleable.ListItem_list_item_title_secondary_color)
            val subTitleColor =
                getColorStateList(R.styleable.ListItem_list_item_subtitle_color)

            val subTitleSpacing =
                getDimensionPixelSize(R.styleable.ListItem_list_item_subtitle_spacing, 0)

            val leftIconColor =
                getColorStateList(R.styleable.ListItem_list_item_left_icon_color)

            // Filled before any setter runs, because every setter below reads configCache for its
            // fallback.
            configCache = ListItemUiConfig(
                titleStyle = titleStyle,
                titleSecondaryStyle = titleSecondaryStyle,
                subTitleStyle = subTitleStyle,
                titleColor = titleColor,
                titleSecondaryColor = titleSecondaryColor,
                subTitleSpacing = subTitleSpacing,
                subTitleColor = subTitleColor,
                leftIconColor = leftIconColor,
            )

            // A missing text attribute becomes an empty string, which the primary-info view hides
            // as blank.
            setTitle(getString(R.styleable.ListItem_list_item_title).orEmpty())
            setTitleStyle(configCache?.titleStyle)
            setTitleColor(configCache?.titleColor)

            setTitleSecondary(getString(R.styleable.ListItem_list_item_title_secondary).orEmpty())
            setTitleSecondaryStyle(configCache?.titleSecondaryStyle)
            setTitleSecondaryColor(configCache?.titleSecondaryColor)

            setSubTitle(getString(R.styleable.ListItem_list_item_subtitle).orEmpty())
            setSubTitleStyle(configCache?.subTitleStyle)
            setSubTitleSpacing(configCache?.subTitleSpacing)
            setSubTitleColor(configCache?.subTitleColor)

            // A missing icon attribute yields resource id 0; the icon is always sized to the
            // size_24 dimension in both width and height.
            val leftIconSrc = getResourceId(R.styleable.ListItem_list_item_left_icon, 0)
            setLeftIcon(Icon.Drawable(leftIconSrc, width = size24, height = size24))
            setLeftIconColor(configCache?.leftIconColor)
        }
    }

    fun setLeftIcon(icon: Icon?) = findViewById<AppCompatImageView>(R.id.vListItemIcon).setIcon(icon)

    fun setLeftIconColor(colorStateList: ColorStateList?) {
        findViewById<AppCompatImageView>(R.id.vListItemIcon).imageTintList = colorStateList
    }

    /**
     * Removes whatever the trailing container held before adding the view, so it holds only the
     * view given last.
     */
    protected fun setListItemSecondaryInfo(view: View) {
        findViewById<FrameLayout>(R.id.vListItemSecondaryInfoContainer).apply {
            removeAllViews()
            addView(view)
        }
    }

    /**
     * Sets the top and bottom padding to the same value and keeps left and right; for example, 12
     * gives 12 px above and 12 px below the text block.
     */
    fun setPrimaryInfoVerticalPadding(value: Int) {
        vListItemPrimaryInfo.setPadding(
            vListItemPrimaryInfo.paddingLeft,
            value,
            vListItemPrimaryInfo.paddingRight,
            value
        )
    }

    /**
     * isHtml defaults to true, so text is parsed as HTML unless the caller passes false.
     */
    fun setSubTitle(value: CharSequence, isHtml: Boolean = true) {
        vListItemPrimaryInfo.setSubTitle(value, isHtml)
    }

    fun setSubTitleClickListener(action: (() -> Unit)? = null) {
        vListItemPrimaryInfo.setSubTitleClickListener(action)
    }

    /**
     * Fallback order: the argument, else the cached XML color, else opaque black; the title and
     * secondary title color setters use the same order.
     */
    fun setSubTitleColor(colorStateList: ColorStateList?) {
        vListItemPrimaryInfo.setSubTitleColor(colorStateList ?: configCache?.subTitleColor ?: colorBlack)
    }

    /**
     * Null falls back to the cached spacing, whose own attribute default is 0 px, and then to 0.
     */
    fun setSubTitleSpacing(value: Int?) {
        vListItemPrimaryInfo.setSubTitleSpacing(value ?: configCache?.subTitleSpacing ?: 0)
    }

    /**
     * A null argument uses the cached style unless it is -1 (attribute absent), and then Caption2;
     * a non-null argument, including -1, is passed through unchanged.
     */
    fun setSubTitleStyle(@StyleRes value: Int?) {
        vListItemPrimaryInfo.setSubTitleStyle(
            value ?: configCache?.subTitleStyle.takeIf { it != -1 } ?: R.style.Caption2
        )
    }

    fun setTitle(value: CharSequence, isHtml: Boolean = true) {
        vListItemPrimaryInfo.setTitle(value, isHtml)
    }

    fun setTitleColor(colorStateList: ColorStateList?) {
        vListItemPrimaryInfo.setTitleColor(colorStateList ?: configCache?.titleColor ?: colorBlack)
    }

    fun setTitleSecondary(value: CharSequence, isHtml: Boolean = true) {
        vListItemPrimaryInfo.setTitleSecondary(value, isHtml)
    }

    fun setTitleSecondaryColor(colorStateList: ColorStateList?) {
        vListItemPrimaryInfo.setTitleSecondaryColor(
            colorStateList ?: configCache?.titleSecondaryColor ?: colorBlack
        )
    }

    /**
     * Same chain as the subtitle style, but the final default is Body3Button.
     */
    fun setTitleSecondaryStyle(@StyleRes value: Int?) {
        vListItemPrimaryInfo.setTitleSecondaryStyle(
            value
                ?: configCache?.titleSecondaryStyle.takeIf { it != -1 } ?: R.style.Body3Button
        )
    }

    /**
     * Same chain again, with Body3Button as the final default.
     */
    fun setTitleStyle(@StyleRes value: Int?) {
        vListItemPrimaryInfo.setTitleStyle(
            value ?: configCache?.titleStyle.takeIf { it != -1 } ?: R.style.Body3Button
        )
    }

    /**
     * Declared after the constructors, yet its null initializer runs before the secondary
     * constructor's body, so the value assigned there is kept.
     */
    private var configCache: ListItemUiConfig? = null

    /**
     * Built once on first use and shared by the three color setters.
     */
    private val colorBlack by lazy { ColorStateList.valueOf(Color.BLACK) }
    /**
     * Read from resources lazily, on first use.
     */
    private val size24 by lazy { getDimen(R.dimen.size_24) }

    private companion object {
        /**
         * Passed as the default to getResourceId; the style setters compare against the literal
         * -1, which matches it.
         */
        @Deprecated("")
        const val NO_VALUE = -1
    }
}
