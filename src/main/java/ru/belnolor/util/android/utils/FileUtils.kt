/*
 * Creates, copies and removes image files. createImageFile and eraseTempFiles both work on a
 * "pictures" folder inside the app's private files directory, so eraseTempFiles deletes the files
 * that createImageFile makes. saveImageToGallery copies an existing photo into the shared gallery
 * through MediaStore. writeBytesToFile copies a stream into a named file, replacing any file that
 * is already there.
 */
package ru.belnolor.util.android.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Environment
import android.os.Environment.DIRECTORY_PICTURES
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.exifinterface.media.ExifInterface
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale.getDefault
import ru.belnolor.util.android.extensions.exifToDegrees

/**
 * Size in bytes of both the read array and the BufferedInputStream buffer in writeBytesToFile.
 */
private const val FILE_BUFFER_SIZE = 8192

@Throws(IOException::class)
fun createImageFile(context: Context, format: String): File {
    val fileTypeString = format.uppercase(getDefault())
    // The name is the uppercased format, an underscore, a millisecond timestamp, a dot and the
    // lowercased format, so "Jpg" gives JPG_<timestamp>.jpg. Two calls in the same millisecond get
    // the same name, and createNewFile then leaves the existing file in place.
    val timeStamp: String = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", getDefault())
        .format(Date())
    val suffixFormat = format.lowercase(getDefault())
    return File(getStorageDir(context), "${fileTypeString}_${timeStamp}.$suffixFormat")
        .apply { createNewFile() }
}

fun eraseTempFiles(context: Context) {
    // runCatching swallows any failure from creating or deleting the folder, so cleanup never
    // throws to the caller.
    runCatching {
        getStorageDir(context)
            .deleteRecursively()
    }
}

/**
 * Called only below Android Q, to build the absolute DATA path. It creates the folder under the
 * public Pictures directory if it is missing.
 */
private fun getOpenStorageDir(folderName: String): File {
    val dcimDir = Environment.getExternalStoragePublicDirectory(
        DIRECTORY_PICTURES + "/" + folderName
    )
    if (dcimDir?.exists() == false) {
        dcimDir.mkdirs()
    }
    return dcimDir
}

private fun getStorageDir(context: Context): File = context.filesDir
    .resolve("pictures/")
    .apply {
        // mkdir creates only the last level, so this relies on filesDir already existing.
        if (!exists()) mkdir()
    }

@Throws(IOException::class)
fun saveImageToGallery(context: Context, galleryFolderName: String, photoFile: File) {
    val name = photoFile.name

    var orientation: Int? = null

    // If EXIF cannot be read, orientation stays null and no ORIENTATION column is written.
    try {
        orientation = ExifInterface(photoFile.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
    } catch (e: IOException) {
        // no EXIF data available, orientation stays unknown
    }

    val type = Uri.fromFile(photoFile).toString()
    // The extension comes from the file URI, so photo.jpg gives "jpg". If the MIME map does not
    // know the extension, the type falls back to "image/jpg".
    val extension = MimeTypeMap.getFileExtensionFromUrl(type)

    val contentValues = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, name)
        put(
            MediaStore.Images.Media.MIME_TYPE,
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "image/$extension"
        )
        // From Q on, MediaStore places the file from RELATIVE_PATH. Older versions need an
        // absolute DATA path under the public Pictures folder.
        if (SDK_INT >= Build.VERSION_CODES.Q) {
            orientation?.let { orientationDegrees ->
                put(MediaStore.Images.Media.ORIENTATION, orientationDegrees.exifToDegrees())
            }
            put(MediaStore.Images.Media.RELATIVE_PATH, "$DIRECTORY_PICTURES/$galleryFolderName")
        } else {
            put(
                MediaStore.MediaColumns.DATA,
                File(getOpenStorageDir(galleryFolderName), name).absolutePath
            )
        }
    }

    // insert may return null. Then no stream is opened and the function returns without writing
    // anything.
    val uri = context.contentResolver.insert(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        contentValues
    )

    val fos: OutputStream? = uri?.let {
        context.contentResolver.openOutputStream(it)
    }

    fos?.use {
        // The whole photo is read into memory at once.
        it.write(photoFile.readBytes())
        it.flush()
    }
}

@Throws(IOException::class)
fun writeBytesToFile(
    byteStream: InputStream?,
    directory: String,
    filename: String
): File {
    val outputFile = File(directory, filename)
    // Any existing file with the same name is removed first, so the result holds only the bytes
    // from this stream.
    if (outputFile.exists()) {
        outputFile.delete()
    }

    byteStream.use { inputStream ->
        outputFile.outputStream().use { fos ->
            val buf = ByteArray(FILE_BUFFER_SIZE)
            val packet: BufferedInputStream = BufferedInputStream(inputStream, FILE_BUFFER_SIZE)
            // Reads up to 8192 bytes per pass until read returns -1. Writing exactly `read` bytes
            // keeps the last, partial chunk from being padded.
            while (true) {
                val read = packet.read(buf)
                if (read == -1) break
                fos.write(buf, 0, read)
            }
            fos.flush()
        }
    }
    return outputFile
}
