// Stands in for the files the car-sharing backend serves and receives: small generated PDFs
// (documents, receipts), PNG pictures (car photos, captcha) and multipart uploads. Part of the
// BackendStandIn server.
package backend

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO

object Pdf {
    /** A one-page PDF showing [title]; offsets in the xref table are computed from the bytes. */
    fun make(title: String): ByteArray {
        val text = title.filter { it.code in 32..126 && it != '(' && it != ')' && it != '\\' }
        val stream = "BT /F1 24 Tf 72 720 Td ($text) Tj ET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${stream.length} >>\nstream\n$stream\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body ->
            val at = out.length
            out.append("${i + 1} 0 obj\n$body\nendobj\n")
            at
        }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.US_ASCII)
    }
}

object Images {
    init {
        System.setProperty("java.awt.headless", "true")
    }

    private fun encode(image: BufferedImage): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()

    /** A plain picture whose colour is taken from [name], so different pictures tell apart. */
    fun png(name: String): ByteArray {
        val image = BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(name.hashCode() or 0x404040)
        g.fillRect(0, 0, 160, 100)
        g.dispose()
        return encode(image)
    }

    /** The captcha picture, Base64 PNG: one bar per digit, its height the digit's value. */
    fun captchaBase64(code: String): String {
        val image = BufferedImage(40 * code.length, 60, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        g.color = Color.DARK_GRAY
        code.forEachIndexed { i, ch ->
            val h = 5 + (ch - '0') * 5
            g.fillRect(i * 40 + 10, 60 - h, 20, h)
        }
        g.dispose()
        return Base64.getEncoder().encodeToString(encode(image))
    }
}

/** Reads the parts of a multipart/form-data body. */
object Multipart {
    class Part(val name: String?, val filename: String?, val type: String, val bytes: ByteArray)

    fun parts(contentType: String, body: ByteArray): List<Part> {
        val boundary = contentType.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) return emptyList()
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { chunk ->
            val headerEnd = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
            val headers = chunk.substring(0, headerEnd)
            val content = chunk.substring(headerEnd + 4).removeSuffix("\r\n")
            val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            Part(
                Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
                Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
                headers.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
                    ?: "application/octet-stream",
                content.toByteArray(Charsets.ISO_8859_1)
            )
        }
    }

    /** The first part that carries a file name: its type and bytes. */
    fun firstFile(contentType: String, body: ByteArray): Pair<String, ByteArray>? =
        parts(contentType, body).firstOrNull { it.filename != null }?.let { it.type to it.bytes }

    fun field(contentType: String, body: ByteArray, name: String): String? =
        parts(contentType, body).firstOrNull { it.name == name }?.let { String(it.bytes) }
}
