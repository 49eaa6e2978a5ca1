/*
 * Lists the kinds of right-side toolbar action, each with its own integer code.
 */
package ru.belnolor.deli_ui_kit.toolbar

enum class DeliToolbarRightActionType(val value: Int) {
    NONE(0),
    IMAGE(1),
    TEXT(2)
}
