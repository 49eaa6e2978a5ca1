/*
 * Holds the phone input's texts: country code, number mask, hint and error message.
 */
package ru.belnolor.deli_ui_kit.phone_input

data class DeliPhoneInputData(
    val code: String,
    val mask: String,
    val hint: String,
    val error: String
)
