/*
 * Preset button heights with matching corner radii, converted with toPx when each object is first
 * initialized. Custom passes the caller's values through unconverted.
 */
package ru.belnolor.deli_ui_kit.button

import ru.belnolor.util.android.extensions.toPx

sealed class ActionButtonHeightMode(open val height: Int, open val corners: Float) {
    object Default : ActionButtonHeightMode(64.toPx(), 20.toPx().toFloat())
    object Middle : ActionButtonHeightMode(56.toPx(), 20.toPx().toFloat())
    object Thin : ActionButtonHeightMode(48.toPx(), 16.toPx().toFloat())
    data class Custom(
        override val height: Int,
        override val corners: Float
    ) : ActionButtonHeightMode(height, corners)
}
