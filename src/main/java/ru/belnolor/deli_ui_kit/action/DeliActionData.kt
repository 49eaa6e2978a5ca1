/*
 * Bundles content for an action element in two forms: a Sausage with title, optional subtitle,
 * arrow and icon, and a Pill showing one drawable.
 */
package ru.belnolor.deli_ui_kit.action

import android.content.res.ColorStateList
import androidx.annotation.DrawableRes
import ru.belnolor.deli_ui_kit.R

data class DeliActionData(
    val sausage: Sausage,
    val pill: Pill,
) {

    data class Sausage(
        val title: CharSequence,
        val subtitle: CharSequence = "",
        val arrow: Boolean = false,
        val icon: Icon = Icon.None,
    ) {

        /**
         * Icon is a closed set: none, a url string or a drawable resource id.
         */
        sealed class Icon {
            object None : Icon()
            data class Url(val url: String) : Icon()
            data class Drawable(@DrawableRes val resId: Int) : Icon()
        }
    }

    data class Pill(
        @DrawableRes val iconId: Int = R.drawable.ic_checkmark_24_base,
        val iconColor: ColorStateList? = null,
    )
}
