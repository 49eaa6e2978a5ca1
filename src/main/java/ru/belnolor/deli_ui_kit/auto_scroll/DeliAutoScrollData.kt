/*
 * Immutable state of the auto-scroll counter: its number and whether its label shows.
 */
package ru.belnolor.deli_ui_kit.auto_scroll

data class DeliAutoScrollData(
    val count: Int,
    val isCountLabelVisible: Boolean
)
