/*
 * Holds the resolved look of an action button as one immutable value: colour state lists for
 * background, stroke, title, subtitle, icon, param and bubble, plus text style ids, stroke width
 * and elevation.
 */
package ru.belnolor.deli_ui_kit.button

import android.content.res.ColorStateList

data class ActionButtonStyle(
    val backgroundColor: ColorStateList?,
    val backgroundSelectedColor: ColorStateList?,
    val rippleColor: ColorStateList?,
    val strokeColor: ColorStateList?,
    val strokeSelectedColor: ColorStateList?,
    val strokeWidth: Int?,
    val titleColor: ColorStateList?,
    val titleStyle: Int?,
    val subtitleColor: ColorStateList?,
    val subTitleStyle: Int?,
    val iconColor: ColorStateList?,
    val paramColor: ColorStateList?,
    val paramIconColor: ColorStateList?,
    val paramStyle: Int?,
    val bubbleBackgroundColor: ColorStateList?,
    val elevation: Float,
)
