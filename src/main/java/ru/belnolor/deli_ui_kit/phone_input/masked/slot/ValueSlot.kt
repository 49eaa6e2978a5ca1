package ru.belnolor.deli_ui_kit.phone_input.masked.slot

import ru.belnolor.deli_ui_kit.phone_input.masked.AcceptResult

/**
 * Slot accepting a user-entered character of the given [type].
 */
internal class ValueSlot(nextSlot: Slot?, val type: ValueSlotType) : Slot(nextSlot) {

    /**
     * isDigit and isLetter are Unicode-aware, so non-ASCII digits and letters also pass.
     */
    private fun isAcceptable(c: Char): Boolean {
        return when (type) {
            ValueSlotType.Numeric -> c.isDigit()
            ValueSlotType.Literal -> c.isLetter()
            ValueSlotType.AlphaNumeric -> c.isDigit() || c.isLetter()
        }
    }


    /**
     * Rejected characters return null before any result is built. Accepted ones always report
     * charPassed true and c as extractedValue.
     */
    override fun accept(c: Char): AcceptResult? {
        if (!isAcceptable(c)) return null

        return AcceptResult(
            nextSlot = next(),
            insertToInputString = c,
            charPassed = true,
            extractedValue = c
        )
    }

    override fun toString(): String {
        val s = when (type) {
            ValueSlotType.Numeric -> "[0]"
            ValueSlotType.Literal -> "[A]"
            ValueSlotType.AlphaNumeric -> "[_]"
        }

        return "$s -> ${next() ?: "null"}"
    }

    enum class ValueSlotType {
        Numeric,
        Literal,
        AlphaNumeric
    }

}
