/*
 * Replaces a card number's mask letter with a bullet, ignoring case.
 */
package ru.belnolor.util.extensions

fun String.getFormattedPan(oldMask: String = "X", newMask: String = "\u2022") =
    this.replace(oldMask, newMask, true)
