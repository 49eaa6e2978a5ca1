/*
 * Describes an image to show, either a remote URL or a drawable resource, with the pixel width and
 * height to give the view and a theme-color flag; setIcon reads it to size and fill an ImageView.
 */
package ru.belnolor.deli_ui_kit.base

import androidx.annotation.DrawableRes

/**
 * The component can be used to display an image
 */

sealed class Icon(
    open val themeColor: Boolean,
    open val width: Int,
    open val height: Int
) {

    data class Url(
        val url: String,
        override val themeColor: Boolean = false,
        override val width: Int,
        override val height: Int
    ) : Icon(themeColor, width, height)

    data class Drawable(
        @DrawableRes val resId: Int,
        override val themeColor: Boolean = true,
        override val width: Int,
        override val height: Int
    ) : Icon(themeColor, width, height)

    /**
     * A Drawable counts as empty when its resId is 0, and a Url when its text is empty or only
     * whitespace.
     */
    fun isNotEmpty() = when (this) {
        is Drawable -> resId != 0
        is Url -> url.isNotBlank()
    }
}
