package ru.belnolor.deli_ui_kit.phone_input.masked.slot

import ru.belnolor.deli_ui_kit.phone_input.masked.AcceptResult

/**
 * Slot holding a character that is shown but not added as a changed value.
 */
internal class FreeSlot(nextSlot: Slot?, val ownCharacter: Char) :
    Slot(nextSlot) {

    /**
     * Same as FixedSlot but extractedValue is null, so ownCharacter is shown without being counted
     * as changed.
     */
    override fun accept(c: Char): AcceptResult {
        return AcceptResult(
            nextSlot = next(),
            insertToInputString = ownCharacter,
            charPassed = (c == ownCharacter),
            extractedValue = null
        )
    }

    override fun toString(): String {
        return "$ownCharacter -> ${next() ?: "null"}"
    }
}
