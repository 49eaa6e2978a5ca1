/*
 * Builds presentation data for the web view from Android string and drawable resources. It makes
 * two fixed placeholder descriptions, each tagged with its own id, and one HTML document that
 * embeds a list of cached PDF page image paths.
 */
package ru.belnolor.deli_webview.presentation.mapper

import android.content.Context
import ru.belnolor.deli_webview.R
import ru.belnolor.deli_webview.domain.entity.DeliWebViewContent.Html
import ru.belnolor.deli_webview.presentation.data.DeliWebViewPlaceholderUiData

internal class DeliWebViewUiDataMapper(private val context: Context) {

    fun toRequestErrorPlaceholder(): DeliWebViewPlaceholderUiData {
        // The id is what the placeholder view hands back to its action click listener, so a caller
        // can tell this request-error placeholder from the missed one.
        return DeliWebViewPlaceholderUiData(
            id = "id_request",
            title = context.getString(R.string.deli_web_view_load_error_title),
            message = context.getString(R.string.deli_web_view_load_error_message),
            action = context.getString(R.string.deli_web_view_load_error_action),
            actionIcon = R.drawable.ic_webview_action_refresh
        )
    }

    fun toMissedErrorPlaceholder(): DeliWebViewPlaceholderUiData {
        return DeliWebViewPlaceholderUiData(
            id = "id_missed",
            title = context.getString(R.string.deli_web_view_missed_title),
            message = context.getString(R.string.deli_web_view_missed_message),
            action = context.getString(R.string.deli_web_view_missed_action),
            actionIcon = R.drawable.ic_arrowrright_24_base
        )
    }

    /**
     * Each path is formatted into the image template and appended in list order. The joined text
     * then fills the page template. An empty list gives the page template filled with an empty
     * string.
     */
    fun toPdfHtml(pdfCachePaths: List<String>): Html {
        return StringBuffer()
            .apply {
                pdfCachePaths.forEach { path ->
                    append(context.getString(R.string.deli_web_view_pdf_html_image_template, path))
                }
            }
            .let { context.getString(R.string.deli_web_view_pdf_html_template, it) }
            .let { Html(it) }
    }

}
