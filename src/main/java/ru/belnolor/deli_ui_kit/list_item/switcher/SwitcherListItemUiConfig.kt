/*
 * Holds thumb and track tints read from attributes. Either one is null when unset.
 */
package ru.belnolor.deli_ui_kit.list_item.switcher

import android.content.res.ColorStateList

data class SwitcherListItemUiConfig(
    val thumbColor: ColorStateList?,
    val trackColor: ColorStateList?
)
