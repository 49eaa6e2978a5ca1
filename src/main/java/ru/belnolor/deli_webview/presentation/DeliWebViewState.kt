/*
 * Narrower snapshot that keeps only pending content, current content and content state, without
 * the PDF handles.
 */
package ru.belnolor.deli_webview.presentation

import ru.belnolor.deli_webview.domain.entity.DeliWebViewContent
import ru.belnolor.deli_webview.presentation.data.DeliWebViewContentState

internal data class DeliWebViewState(
    val pendingContent: DeliWebViewContent?,
    val currentContent: DeliWebViewContent?,
    val contentState: DeliWebViewContentState
)
