/*
 * Turns ActionButton styleable attributes into an ActionButtonStyle. fromAttrs reads every
 * attribute from a TypedArray and may recycle it. fromStyle obtains that array from a style
 * resource and delegates to fromAttrs. The named getters each call fromStyle with a fixed style,
 * giving day, night and levitate variants.
 */
package ru.belnolor.deli_ui_kit.button

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import ru.belnolor.deli_ui_kit.R

class ActionButtonStyleProvider(private val context: Context) {

    /**
     * Reads each attribute with an explicit fallback, so a missing colour stays null while a
     * missing dimension or style id becomes -1. If closeAtEnd is false, the caller still owns the
     * array and must recycle it.
     */
    fun fromAttrs(
        typedArray: TypedArray,
        closeAtEnd: Boolean = true,
    ): ActionButtonStyle {
        var backgroundColor: ColorStateList? = null
        var backgroundSelectedColor: ColorStateList? = null
        var rippleColor: ColorStateList? = null

        var strokeColor: ColorStateList? = null
        var strokeSelectedColor: ColorStateList? = null
        var strokeWidth: Int? = null

        var titleColor: ColorStateList? = null
        var titleStyle: Int? = null

        var paramColor: ColorStateList? = null
        var paramIconColor: ColorStateList? = null
        var paramStyle: Int? = null

        var subtitleColor: ColorStateList? = null
        var subtitleStyle: Int? = null

        var iconColor: ColorStateList? = null
        var bubbleBackgroundColor: ColorStateList? = null
        // Declared without an initial value; the read inside the with block assigns it before use.
        var elevation: Float

        with(typedArray) {
            backgroundColor =
                getColorStateList(R.styleable.ActionButton_action_button_background_color)
            backgroundSelectedColor =
                getColorStateList(R.styleable.ActionButton_action_button_selected_background_color)
            rippleColor = getColorStateList(R.styleable.ActionButton_action_button_ripple_color)
            strokeColor = getColorStateList(R.styleable.ActionButton_action_button_stroke_color)
            strokeSelectedColor =
                getColorStateList(R.styleable.ActionButton_action_button_selected_stroke_color)
            // An absent stroke width yields -1, so callers receive -1 rather than null even though
            // the field is nullable.
            strokeWidth = getDimensionPixelSize(R.styleable.ActionButton_action_button_stroke_width, -1)
            titleColor = getColorStateList(R.styleable.ActionButton_action_button_title_color)
            titleStyle = getResourceId(R.styleable.ActionButton_action_button_title_style, -1)
            subtitleColor = getColorStateList(R.styleable.ActionButton_action_button_subtitle_color)
            subtitleStyle = getResourceId(R.styleable.ActionButton_action_button_subtitle_style, -1)
            iconColor = getColorStateList(R.styleable.ActionButton_action_button_icon_color)
            paramColor = getColorStateList(R.styleable.ActionButton_action_button_param_color)
            paramStyle = getResourceId(R.styleable.ActionButton_action_button_param_style, -1)
            paramIconColor = getColorStateList(R.styleable.ActionButton_action_button_param_icon_color)
            bubbleBackgroundColor = getColorStateList(
                R.styleable.ActionButton_action_button_bubble_background_color
            )
            // Elevation is read with getFloat, not as a dimension, so the raw number is kept with
            // no pixel conversion; an absent attribute gives 0f.
            elevation = getFloat(R.styleable.ActionButton_action_button_elevation, 0f)
        }

        val result = ActionButtonStyle(
            backgroundColor,
            backgroundSelectedColor,
            rippleColor,
            strokeColor,
            strokeSelectedColor,
            strokeWidth,
            titleColor,
            titleStyle,
            subtitleColor,
            subtitleStyle,
            iconColor,
            paramColor,
            paramIconColor,
            paramStyle,
            bubbleBackgroundColor,
            elevation,
        )
        // Recycling happens only after the last read, because a TypedArray must not be accessed
        // once it is recycled.
        if (closeAtEnd) typedArray.recycle()

        return result
    }

    fun fromStyle(style: Int): ActionButtonStyle {
        // Uses the default closeAtEnd, so the array obtained here is always recycled inside
        // fromAttrs.
        return fromAttrs(context.obtainStyledAttributes(style, R.styleable.ActionButton))
    }

    /**
     * Each access to this getter, and to the getters below, obtains and parses the style again; no
     * result is cached.
     */
    val primaryDay: ActionButtonStyle
        get() = fromStyle(R.style.ActionButtonPrimary)

    val primaryNight: ActionButtonStyle
        get() = fromStyle(R.style.ActionButtonPrimary_Night)

    val secondaryDay: ActionButtonStyle
        get() = fromStyle(R.style.ActionButtonSecondary)

    val secondaryNight: ActionButtonStyle
        get() = fromStyle(R.style.ActionButtonSecondary_Night)

    val tertiaryDay: ActionButtonStyle
        get() = fromStyle(R.style.ActionButtonTertiary)

    val tertiaryNight: ActionButtonStyle
        get() = fromStyle(R.style.ActionButtonTertiary_Night)

    val levitate: ActionButtonStyle
        get() = fromStyle(R.style.ActionButtonLevitate)
}
