/*
 * The two toast lengths, which DeliToast maps to LENGTH_SHORT and LENGTH_LONG.
 */
package ru.belnolor.deli_ui_kit.toast

sealed class DeliToastDuration {
    object Short : DeliToastDuration()
    object Long : DeliToastDuration()
}
