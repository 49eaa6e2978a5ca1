/*
 * Lists the two toolbar presentation types, each with its own integer code.
 */
package ru.belnolor.deli_ui_kit.toolbar

enum class DeliToolbarType(val value: Int) {
    BOTTOM_SHEET(0),
    FULL_SCREEN(1)
}
