/*
 * Turns optional parts of the phone input on or off (bottom error, clear button, code selection)
 * and sets its cursor drawable.
 */
package ru.belnolor.deli_ui_kit.phone_input

import androidx.annotation.DrawableRes

data class DeliPhoneInputUiConfig(
    val bottomErrorAllowed: Boolean,
    val clearActionAllowed: Boolean,
    val changePhoneInputCodeIsAllowed: Boolean,
    @DrawableRes
    val cursorDrawableRes: Int
)
