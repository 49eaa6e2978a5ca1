/*
 * Copies the content behind a URI into the app cache directory and returns the new file, naming it
 * from the URI and its MIME type.
 */
package ru.belnolor.core.domain

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

import java.io.File
import java.io.FileOutputStream

class FileManagerImpl(private val context: Context) : FileManager {

    override fun writeFile(uriString: String): File? {
        val uri = Uri.parse(uriString)
        val mimeType = context.contentResolver.getType(uri)
        // File(...).name keeps only the final name part; a URI without a path segment gives an
        // empty name.
        val documentName = File(uri.lastPathSegment ?: "").name
        // Example: last segment "report" with type application/pdf becomes "report.pdf" below.
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)

        // Only failures inside this block become null; errors from parsing the URI or looking up
        // its type above propagate to the caller. A null stream from the resolver also yields
        // null.
        return runCatching {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                val file = File(context.cacheDir, "$documentName.$extension")

                val buffer = ByteArray(4096)
                val output = FileOutputStream(file)

                output.use {
                    var length = inputStream.read(buffer)
                    // read returns -1 at end of stream; each pass writes exactly the bytes read,
                    // so a short last chunk is not padded.
                    while (length != -1) {
                        output.write(buffer, 0, length)
                        length = inputStream.read(buffer)
                    }
                }

                inputStream.close()
                output.close()
                file
            }
        }.getOrDefault(null)
    }

}
