/*
 * Chooses which part of an icon list item takes clicks: none, the whole item, or only the
 * parameter block with its own background and padding.
 */
package ru.belnolor.deli_ui_kit.list_item.icon

import androidx.annotation.DrawableRes
import androidx.annotation.Px

sealed class IconListItemClickArea {
    object None : IconListItemClickArea()
    object All : IconListItemClickArea()

    data class Params(
        @DrawableRes val backgroundId: Int,
        @Px val paddingHorizontal: Int,
        @Px val paddingVertical: Int
    ) : IconListItemClickArea()
}
