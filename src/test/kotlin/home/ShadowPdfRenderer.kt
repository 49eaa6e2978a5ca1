/*
 * Robolectric shadows that let PdfRenderer work in JVM tests. ShadowPdfRenderer scans the raw file
 * for page objects and keeps each MediaBox width and height in sizes. openPage builds a real
 * PdfRenderer.Page by reflection, and the page's shadow constructor looks up its size in that list
 * by index. Rendering only fills the bitmap with white, so callers get blank pages of the right
 * size.
 */
package home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileInputStream

/**
 * Stand-in for the platform's native PDF renderer (pdfium), which Robolectric lacks: pages and their
 * MediaBox sizes are read from the document's text, and rendering paints the page white.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var real: PdfRenderer
    val sizes = mutableListOf<Pair<Int, Int>>()

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        // ISO-8859-1 maps every byte to one char, so the binary parts of the PDF cannot fail the
        // decoding.
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        // Matches only uncompressed page dictionaries whose MediaBox starts at 0 0 with integer
        // corners: "/Type /Page /MediaBox [0 0 595 842]" adds 595 to 842. The \b keeps /Pages from
        // matching, and pages written in any other form are not counted.
        Regex("/Type /Page\\b[^>]*?/MediaBox \\[0 0 (\\d+) (\\d+)]").findAll(text)
            .forEach { sizes.add(it.groupValues[1].toInt() to it.groupValues[2].toInt()) }
    }

    @Implementation
    protected fun getPageCount(): Int = sizes.size

    /**
     * Calling Page's constructor runs the page shadow's __constructor__ with the real renderer,
     * from which the page reads its size.
     */
    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, real),
        ClassParameter.from(Int::class.javaPrimitiveType, index)
    )

    @Implementation
    protected fun close() = Unit
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfPage {
    private var size = 0 to 0

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        // index must be below getPageCount; the list lookup throws otherwise.
        size = Shadow.extract<ShadowPdfRenderer>(renderer).sizes[index]
    }

    @Implementation
    protected fun getWidth(): Int = size.first

    @Implementation
    protected fun getHeight(): Int = size.second

    @Implementation
    protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        // Only the colour is painted; clip, transform and render mode are ignored.
        Canvas(destination).drawColor(Color.WHITE)
    }

    @Implementation
    protected fun close() = Unit
}
