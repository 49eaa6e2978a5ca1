/*
 * Toggles for the top hint, bottom error and clear button, plus the cursor drawable resource.
 */
package ru.belnolor.deli_ui_kit.input

import androidx.annotation.DrawableRes

data class DeliInputUiConfig(
    val topHintAllowed: Boolean,
    val bottomErrorAllowed: Boolean,
    val clearActionAllowed: Boolean,
    @DrawableRes val cursorDrawableRes: Int,
)
