/*
 * Bundles a PDF subscription and renderer with start, pending and current content, a nested-link
 * flag and a content state.
 */
package ru.belnolor.deli_webview.presentation

import io.reactivex.disposables.Disposable
import ru.belnolor.deli_webview.domain.entity.DeliWebViewContent
import ru.belnolor.deli_webview.presentation.data.DeliWebViewContentState
import ru.belnolor.deli_webview.presentation.pdfrenderer.PdfRendererCore

/**
 * copy() is shallow, so copies share one Disposable and renderer, and only pdfRendererCore can be
 * reassigned in place.
 */
internal data class DeliWebViewPayload(
    val pdfDisposable: Disposable? = null,
    var pdfRendererCore: PdfRendererCore? = null,
    val startContent: DeliWebViewContent?,
    val pendingContent: DeliWebViewContent?,
    val currentContent: DeliWebViewContent?,
    val allowNestedLinks: Boolean,
    val contentState: DeliWebViewContentState
)
