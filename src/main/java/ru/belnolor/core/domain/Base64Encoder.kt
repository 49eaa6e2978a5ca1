/*
 * Contract for turning raw bytes into a Base64 string.
 */
package ru.belnolor.core.domain

interface Base64Encoder {

    fun encodeToString(byteArray: ByteArray): String
}
