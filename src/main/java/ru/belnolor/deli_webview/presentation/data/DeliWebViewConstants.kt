/*
 * Two string identifier constants; const val values are inlined wherever they are used.
 */
package ru.belnolor.deli_webview.presentation.data

object DeliWebViewConstants {
    const val ID_REQUEST = "id_request"
    const val ID_MISSED = "id_missed"
}
