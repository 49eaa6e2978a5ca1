/*
 * Copies source into target byte for byte. The target is created or overwritten, and both streams
 * are closed even if copying fails.
 */
package ru.belnolor.util.android.extensions

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

fun copyTo(source: File, target: File) {
    FileInputStream(source).use { inputStream ->
        FileOutputStream(target).use { outputStream ->
            inputStream.copyTo(outputStream)
        }
    }
}
