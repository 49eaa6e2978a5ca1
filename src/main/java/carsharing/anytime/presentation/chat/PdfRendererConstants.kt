/*
 * Holds a single name string, pdf_renderer_basic, shared as a constant.
 */
package carsharing.anytime.presentation.chat

object PdfRendererConstants {
    val pdfRendererName = "pdf_renderer_basic"
}
