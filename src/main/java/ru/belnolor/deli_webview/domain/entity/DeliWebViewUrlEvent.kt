/*
 * Reports a stage of one URL's load in the web view: started, finished or failed, each carrying
 * that URL.
 */
package ru.belnolor.deli_webview.domain.entity

sealed class DeliWebViewUrlEvent(
    open val url: String
) {
    data class Started(override val url: String) : DeliWebViewUrlEvent(url)
    data class Finished(override val url: String) : DeliWebViewUrlEvent(url)
    data class Error(override val url: String) : DeliWebViewUrlEvent(url)
}
