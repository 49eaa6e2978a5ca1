package ru.belnolor.util.android.extensions

import android.media.ExifInterface

/**
 * Преобразовывает значение ориентации из [ExifInterface.TAG_ORIENTATION] в градусы (6 -> 90)
 */
fun Int.exifToDegrees(): Int = when (this) {
    // Only the three pure rotations give degrees. Flipped, transposed and undefined values all
    // give 0.
    ExifInterface.ORIENTATION_ROTATE_90 -> 90
    ExifInterface.ORIENTATION_ROTATE_180 -> 180
    ExifInterface.ORIENTATION_ROTATE_270 -> 270
    else -> 0
}
