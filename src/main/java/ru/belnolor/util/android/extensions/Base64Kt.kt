/*
 * Converts between strings and Base64 bytes using NO_WRAP, so the encoded output has no line
 * breaks.
 */
package ru.belnolor.util.android.extensions

import android.util.Base64

fun String.decodeBase64(): ByteArray = Base64.decode(toByteArray(), Base64.NO_WRAP)

fun ByteArray.encodeBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)
