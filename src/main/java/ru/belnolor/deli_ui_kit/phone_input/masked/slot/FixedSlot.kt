package ru.belnolor.deli_ui_kit.phone_input.masked.slot

import ru.belnolor.deli_ui_kit.phone_input.masked.AcceptResult

/**
 * Slot holding a fixed character that is always put into the result.
 */
internal class FixedSlot(nextSlot: Slot?, val ownCharacter: Char) : Slot(nextSlot) {

    /**
     * Emits ownCharacter whatever c is and extracts it. c is consumed (charPassed) only when c
     * equals it; otherwise c is retried on the next slot.
     */
    override fun accept(c: Char): AcceptResult {
        return AcceptResult(
            nextSlot = next(),
            insertToInputString = ownCharacter,
            charPassed = (c == ownCharacter),
            extractedValue = ownCharacter
        )
    }

    override fun toString(): String {
        return "{$ownCharacter} -> ${next() ?: "null"}"
    }
}
