package ru.belnolor.deli_ui_kit.phone_input.masked.slot

import ru.belnolor.deli_ui_kit.phone_input.masked.AcceptResult

/**
 * Node of a singly linked mask chain. next() gives the following slot, or null.
 */
internal abstract class Slot(
    private val mNextSlot: Slot?,
) {
    fun next(): Slot? {
        return mNextSlot
    }

    /**
     * @return <code>AcceptResult</code> or null if value is not acceptable by this slot
     */
    abstract fun accept(c: Char): AcceptResult?
}
