/*
 * Instructions the view model posts for the view: render HTML, load a URL, render HTML built from
 * a PDF, or pass on a URL load event.
 */
package ru.belnolor.deli_webview.presentation

import ru.belnolor.deli_webview.domain.entity.DeliWebViewContent
import ru.belnolor.deli_webview.domain.entity.DeliWebViewUrlEvent

sealed class DeliWebViewCommand {

    class ShowHtml(val htmlContent: DeliWebViewContent.Html) : DeliWebViewCommand()
    class ShowFromUrl(val urlContent: DeliWebViewContent.Url) : DeliWebViewCommand()
    /**
     * Carries HTML built by the mapper from rendered PDF pages, not the PDF URL itself.
     */
    class ShowPdf(val htmlContent: DeliWebViewContent.Html) : DeliWebViewCommand()

    class SendInnerUrlEvent(val event: DeliWebViewUrlEvent) : DeliWebViewCommand()
}
