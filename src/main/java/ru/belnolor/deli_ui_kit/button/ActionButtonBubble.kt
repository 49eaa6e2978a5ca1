/*
 * Models the badge shown on an action button: text, an image loaded from a URL, or a drawable
 * resource. Each kind carries an optional background tint.
 */
package ru.belnolor.deli_ui_kit.button

import android.content.res.ColorStateList

import ru.belnolor.util.android.data.CharSequenceString

/**
 * Sealed, so a when over the three bubble kinds stays exhaustive.
 */
sealed class ActionButtonBubble(open val backgroundColor: ColorStateList?) {
    data class Text(
        val text: CharSequenceString,
        override val backgroundColor: ColorStateList? = null
    ) : ActionButtonBubble(backgroundColor)

    data class Image(
        val url: String,
        override val backgroundColor: ColorStateList? = null
    ) : ActionButtonBubble(backgroundColor)

    data class Drawable(
        val resId: Int,
        override val backgroundColor: ColorStateList? = null
    ) : ActionButtonBubble(backgroundColor)
}
