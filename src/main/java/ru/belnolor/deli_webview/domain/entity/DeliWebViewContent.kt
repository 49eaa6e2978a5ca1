/*
 * Models what the web view is asked to show: a remote URL with optional request headers, or an
 * inline HTML string; the sealed base is Serializable so either case can be serialized.
 */
package ru.belnolor.deli_webview.domain.entity

import java.io.Serializable

sealed class DeliWebViewContent : Serializable {

    data class Url(
        val url: String,
        val headers: Map<String, String>? = null
    ) : DeliWebViewContent() {

        // PDF links are opened through the Google Docs viewer
        val finalUrl: String
            get() = if (url.endsWith(".pdf", true)) {
                // The match ignores case, so "report.PDF" also gets the viewer prefix, with the
                // original url appended as is.
                G_DOCS_MASK + url
            } else {
                url
            }

        private companion object {

            const val G_DOCS_MASK =
                "https://docs.google.com/viewer?embedded=true&url="
        }
    }

    data class Html(
        val html: String
    ) : DeliWebViewContent()
}
