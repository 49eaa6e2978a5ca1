/*
 * Renders every page of one PDF file into compressed image files in a cache subfolder and returns
 * their absolute paths. The renderer is opened lazily on first use, and opening it wipes and
 * recreates that subfolder first. renderAllPages wraps the work in a Single, so nothing runs until
 * it is subscribed. close releases the renderer and deletes the subfolder, so paths returned
 * earlier no longer point at files.
 */
package ru.belnolor.deli_webview.presentation.pdfrenderer

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File
import timber.log.Timber
import ru.belnolor.util.android.utils.ImageUtil
import io.reactivex.Single

internal class PdfRendererCore(private val cacheDir: String, private val pdfFile: File) {

    companion object {
        // Scale factor applied to the page size when rendering bitmaps
        private const val PDF_QUALITY = 2
        private const val CACHE_PATH = "pdf_cache"
        private val COMPRESS_FORMAT = Bitmap.CompressFormat.WEBP
        private const val CACHE_FILE_EXT = ".webp"
    }

    private val pdfRenderer by lazy {
        initCache()
        val descriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
        PdfRenderer(descriptor)
    }

    private fun getPageCount(): Int {
        return pdfRenderer.pageCount
    }

    private fun initCache() {
        val cacheDir = File(cacheDir, CACHE_PATH)
        if (cacheDir.exists()) {
            cacheDir.deleteRecursively()
        }
        cacheDir.mkdirs()
    }

    /**
     * The cache is cleared when the renderer is created, so a page counts as cached only if this
     * instance already wrote it, for example on a repeated renderAllPages call.
     */
    private fun isPageCached(pageNo: Int): Boolean {
        val cacheFile = File(File(cacheDir, CACHE_PATH), "$pageNo$CACHE_FILE_EXT")
        return cacheFile.exists()
    }

    private fun writePdfPageToCache(pageNo: Int): String {
        if (!isPageCached(pageNo)) {
            val page = pdfRenderer.openPage(pageNo)
            if (page != null) {

                // The bitmap is the page size times PDF_QUALITY; a 600x800 page gives a 1200x1600
                // ARGB_8888 bitmap. The page is closed in finally because PdfRenderer allows only
                // one open page at a time, even if rendering throws.
                val bitmap = try {
                    Bitmap.createBitmap(
                        page.width * PDF_QUALITY,
                        page.height * PDF_QUALITY,
                        Bitmap.Config.ARGB_8888
                    ).also { page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY) }
                } finally {
                    page.close()
                }

                ImageUtil.writeBitmapToFile(
                    bitmap = bitmap,
                    dirPath = File(cacheDir, CACHE_PATH).absolutePath,
                    name = "$pageNo$CACHE_FILE_EXT",
                    format = COMPRESS_FORMAT
                )

                bitmap.recycle()
            }
        }

        // The path is built and returned whether or not a file was written here.
        return File(File(cacheDir, CACHE_PATH), "$pageNo$CACHE_FILE_EXT").absolutePath
    }

    fun renderAllPages(): Single<List<String>> = Single.fromCallable {
        val pagesDataList = mutableListOf<String>()
        // Pages are written one after another, so each list index equals its page number.
        for (page in 0 until getPageCount()) {
            pagesDataList.add(writePdfPageToCache(page))
        }
        return@fromCallable pagesDataList
    }

    fun close() {
        try {
            pdfRenderer.close()
        } catch (e: Exception) {
            // A failure while closing is only logged, so that deleting the cache still runs.
            Timber.d(e)
        }
        val pdfCache = File(cacheDir, CACHE_PATH)
        if (pdfCache.exists()) {
            pdfCache.deleteRecursively()
        }
    }
}
