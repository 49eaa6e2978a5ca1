/*
 * A small list-building DSL: uiDataList runs the block on a new mutable list, and uiItem and
 * uiItems append what their blocks return.
 */
package ru.belnolor.core.adapter.extensions

import ru.belnolor.core.adapter.UiData

inline fun MutableList<UiData>.uiItem(
    block: () -> UiData
) {
    add(block())
}

inline fun MutableList<UiData>.uiItems(
    block: () -> List<UiData>
) {
    addAll(block())
}

fun uiDataList(block: MutableList<UiData>.() -> Unit): MutableList<UiData> =
    mutableListOf<UiData>().also(block)
