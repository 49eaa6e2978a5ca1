/*
 * Android Base64 implementation; NO_WRAP keeps the output on one line.
 */
package ru.belnolor.core.domain

import android.util.Base64

class Base64Impl : Base64Encoder {

    override fun encodeToString(byteArray: ByteArray): String = Base64.encodeToString(byteArray, Base64.NO_WRAP)
}
