/*
 * Holds one size value that SpaceViewDelegate applies as both width and height.
 */
package ru.belnolor.core.adapter.data

import ru.belnolor.core.adapter.UiData

data class SpaceUiData(val size: Int) : UiData
