// Stand-in for Fotoapparat (io.fotoapparat:fotoapparat), which is published only on JitPack. A device
// camera is hardware: this plain stand-in lets the camera screens run without one.
package io.fotoapparat.log

import android.content.Context
import android.util.Log
import java.io.File

interface Logger {
    fun log(message: String)
}

fun logcat(): Logger = object : Logger {
    override fun log(message: String) {
        Log.d("Fotoapparat", message)
    }
}

fun fileLogger(context: Context): Logger = object : Logger {
    private val file = File(context.getExternalFilesDir(null) ?: context.filesDir, "fotoapparat.log")

    override fun log(message: String) {
        runCatching { file.appendText(message + "\n") }
    }
}

fun loggers(vararg loggers: Logger): Logger = object : Logger {
    override fun log(message: String) = loggers.forEach { it.log(message) }
}
