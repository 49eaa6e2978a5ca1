/*
 * Marker item whose private hash alone decides data-class equality between instances.
 */
package ru.belnolor.core.adapter.data

import ru.belnolor.core.adapter.UiData

data class StubPaginationUiData(
    private val hash: Int
) : UiData
