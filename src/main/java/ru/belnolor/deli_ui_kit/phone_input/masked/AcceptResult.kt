/*
 * Carries one slot's verdict on an input character back to Mask.apply.
 */
package ru.belnolor.deli_ui_kit.phone_input.masked

import ru.belnolor.deli_ui_kit.phone_input.masked.slot.Slot

internal class AcceptResult(
    val nextSlot: Slot?,
    val insertToInputString: Char?,
    val charPassed: Boolean,
    val extractedValue: Char?
)
