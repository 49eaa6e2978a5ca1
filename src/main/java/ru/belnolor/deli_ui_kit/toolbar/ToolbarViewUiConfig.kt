/*
 * ToolbarView caches these styled colors and falls back to them when a color setter receives null.
 */
package ru.belnolor.deli_ui_kit.toolbar

import android.content.res.ColorStateList

data class ToolbarViewUiConfig(
    val titleColor: ColorStateList?,
    val subTitleColor: ColorStateList?,
    val actionIconColor: ColorStateList?,
    val titleStubColor: ColorStateList?
)
