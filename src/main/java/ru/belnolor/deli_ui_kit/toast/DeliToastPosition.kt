/*
 * Which screen edge the toast sits at, and its pixel offset from that edge.
 */
package ru.belnolor.deli_ui_kit.toast

sealed class DeliToastPosition(open val offset: Int) {
    data class Bottom(override val offset: Int): DeliToastPosition(offset)
    data class Top(override val offset: Int): DeliToastPosition(offset)
}
