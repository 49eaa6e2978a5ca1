/*
 * Holds four optional section colors, each null when unset so that lookups fall back to defaults.
 */
package ru.belnolor.deli_ui_kit.list_item

import android.content.res.ColorStateList

data class SectionItemUiConfig(
    val sectionBackgroundColor: ColorStateList?,
    val sectionOuterStrokeColor: ColorStateList?,
    val sectionInnerStrokeColor: ColorStateList?,
    val rippleColor: ColorStateList?
)
