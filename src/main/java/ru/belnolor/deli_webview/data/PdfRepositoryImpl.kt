/*
 * Downloads a file through the API and writes its body stream into the given cache directory under
 * one fixed name, emitting the written File.
 */
package ru.belnolor.deli_webview.data

import java.io.File
import ru.belnolor.deli_webview.domain.PdfRepository
import ru.belnolor.util.android.utils.writeBytesToFile
import io.reactivex.Single

internal class PdfRepositoryImpl(
    private val api: DeliWebViewApi
) : PdfRepository {

    /**
     * Because the call is streaming, the bytes are read inside map, on the thread where the
     * response is emitted.
     */
    override fun getPdfFile(url: String, cacheDir: String): Single<File> = api.downloadFile(url)
        .map { response -> response
            .body()?.byteStream()
            .let { writeBytesToFile(it, cacheDir, PDF_FILE_NAME) }
        }

    companion object {
        private const val PDF_FILE_NAME = "downloaded_pdf.pdf"
    }
}
