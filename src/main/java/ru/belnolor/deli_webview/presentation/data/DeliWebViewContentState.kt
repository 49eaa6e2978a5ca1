/*
 * Three-way screen state, so a when over it can be exhaustive; only PlaceHolder carries data.
 */
package ru.belnolor.deli_webview.presentation.data

sealed class DeliWebViewContentState {
    object Loader : DeliWebViewContentState()
    /**
     * Not a data class, so two PlaceHolder instances are equal only when they are the same object.
     */
    class PlaceHolder(val uiData: DeliWebViewPlaceholderUiData) : DeliWebViewContentState()
    object Content : DeliWebViewContentState()
}
