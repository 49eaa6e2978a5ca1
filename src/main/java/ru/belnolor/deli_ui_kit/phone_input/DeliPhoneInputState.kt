/*
 * Holds the focus and error flags that choose the phone input's background styles.
 */
package ru.belnolor.deli_ui_kit.phone_input

data class DeliPhoneInputState(
    val focus: Boolean,
    val error: Boolean
)
