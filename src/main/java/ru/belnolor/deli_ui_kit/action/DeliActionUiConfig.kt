/*
 * Holds the resolved colours, sizes, drawable resources and elevation used to style an action
 * element, as one immutable value compared by content.
 */
package ru.belnolor.deli_ui_kit.action

import android.content.res.ColorStateList

import androidx.annotation.DrawableRes

data class DeliActionUiConfig(
    val background: ColorStateList?,
    val title: ColorStateList?,
    val titleSize: Float,
    val titleCaps: Boolean,
    val subTitle: ColorStateList?,
    val arrow: ColorStateList?,
    val icon: ColorStateList?,
    @DrawableRes val rippleRes: Int,
    @DrawableRes val loader: Int,
    val elevation: Float,
    @DrawableRes val arrowRes: Int,
    val iconSize: Int,
    val drawableMargin: Int
)
