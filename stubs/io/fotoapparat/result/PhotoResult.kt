// Stand-in for Fotoapparat (io.fotoapparat:fotoapparat), which is published only on JitPack. A device
// camera is hardware: this plain stand-in lets the camera screens run without one.
package io.fotoapparat.result

import android.graphics.Bitmap
import java.io.File

/** A picture of the stand-in camera: a blank frame of the preview's size. */
class PhotoResult internal constructor(private val width: Int, private val height: Int) {

    fun saveToFile(file: File): PendingResult<Unit> = PendingResult(runCatching {
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        bitmap.recycle()
    }.getOrNull())
}

/** A result that is already there (or failed: then no callback runs). */
class PendingResult<T> internal constructor(private val value: T?) {

    fun whenAvailable(callback: (T) -> Unit) {
        value?.let(callback)
    }

    fun whenDone(callback: (T) -> Unit) = whenAvailable(callback)
}
