/*
 * Groups optional text style resources, colors, subtitle spacing and a left icon color for a list
 * item into one immutable value.
 */
package ru.belnolor.deli_ui_kit.list_item

import android.content.res.ColorStateList
import androidx.annotation.Dimension
import androidx.annotation.StyleRes

/**
 * Every field may be null; being a data class, two configs with equal fields compare equal.
 */
internal data class ListItemUiConfig(
        @StyleRes val titleStyle: Int?,
        @StyleRes val titleSecondaryStyle: Int?,
        @StyleRes val subTitleStyle: Int?,
        val titleColor: ColorStateList?,
        val titleSecondaryColor: ColorStateList?,
        @Dimension val subTitleSpacing: Int?,
        val subTitleColor: ColorStateList?,
        val leftIconColor: ColorStateList?
)
