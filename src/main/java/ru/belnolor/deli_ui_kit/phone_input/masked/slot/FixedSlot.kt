package ru.belnolor.deli_ui_kit.phone_input.masked.slot

import ru.belnolor.deli_ui_kit.phone_input.masked.AcceptResult

/**
 * Slot holding a fixed character that is always put into the result.
 */
internal class FixedSlot(nextSlot: Slot?, val ownCharacter: Char) : Slot(nextSlot) {

    /**
     * Emits ownCharacter whatever c is and reports it as changed. isBackspace is true only when c
     * equals it.
     */
    override fun accept(c: Char): AcceptResult {
        return AcceptResult(
            slot = next(),
            value = ownCharacter,
            isBackspace = (c == ownCharacter),
            changedValue = ownCharacter
        )
    }

    override fun toString(): String {
        return "{$ownCharacter} -> ${next() ?: "null"}"
    }
}
