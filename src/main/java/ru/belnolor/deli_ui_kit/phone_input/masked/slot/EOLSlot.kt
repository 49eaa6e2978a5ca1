package ru.belnolor.deli_ui_kit.phone_input.masked.slot

import ru.belnolor.deli_ui_kit.phone_input.masked.AcceptResult

/**
 * Terminal slot of a mask: accepts nothing.
 */
internal class EOLSlot : Slot(null) {

    /**
     * Returns null for every character, so no input goes past this slot.
     */
    override fun accept(c: Char): AcceptResult? {
        return null
    }

    override fun toString(): String {
        return "EOL"
    }
}
