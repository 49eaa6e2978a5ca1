/*
 * Holds the background drawable, text colour and visibility applied together to the action button.
 */
package ru.belnolor.deli_ui_kit.list_item.button

import androidx.annotation.DrawableRes

data class ButtonListItemSecondaryUiConfig(
    @DrawableRes val bgResId: Int,
    val actionTextColorResId: Int,
    val actionButtonIsVisible: Boolean,
)
