/*
 * Carries a toolbar's required title and its optional subtitle, which is null when absent.
 */
package ru.belnolor.deli_ui_kit.toolbar

data class DeliToolbarData(
    val title: String,
    val subtitle: String? = null
)
