/*
 * Shared string constants for HTTP content types and the UTF-8 charset name.
 */
package ru.belnolor.core.data

object MediaTypes {
    const val contentType =  "application/json; charset=utf-8"
    const val textPlain = "text/plain"
    const val textHtml = "text/html"
    const val encodingUTF8 = "UTF-8"
    const val imageJpeg = "image/jpeg"
}
