/*
 * Placeholder texts plus an Int icon, compared field by field as a data class.
 */
package ru.belnolor.deli_webview.presentation.data

data class DeliWebViewPlaceholderUiData(
    val id: String,
    val title: String,
    val message: String,
    val action: String,
    val actionIcon: Int
)
