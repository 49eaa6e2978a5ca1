/*
 * Title and subtitle colors from attributes; null means not set.
 */
package ru.belnolor.deli_ui_kit.list_item.icon

import android.content.res.ColorStateList

data class IconListItemUiConfig(
    val titleColor: ColorStateList?,
    val subTitleColor: ColorStateList?
)
