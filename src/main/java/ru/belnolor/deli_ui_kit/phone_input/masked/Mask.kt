/*
 * Compiles a format string into a linked chain of slots and runs edited text through it. The
 * result holds the formatted text, the raw characters the slots extract, and whether the input
 * fills the mask. The constructor builds the chain once and derives a placeholder from it. apply
 * feeds each character from EditStringIterator to the current slot, follows the chain as each
 * AcceptResult directs, and moves the caret for characters inserted or dropped before it.
 */
package ru.belnolor.deli_ui_kit.phone_input.masked

import android.util.Log
import ru.belnolor.deli_ui_kit.phone_input.masked.slot.EOLSlot
import ru.belnolor.deli_ui_kit.phone_input.masked.slot.FixedSlot
import ru.belnolor.deli_ui_kit.phone_input.masked.slot.FreeSlot
import ru.belnolor.deli_ui_kit.phone_input.masked.slot.Slot
import ru.belnolor.deli_ui_kit.phone_input.masked.slot.ValueSlot

class Mask(format: String) {
    /**
     * Must be initialized before placeholder, because compilePlaceholder walks this chain.
     */
    private val mInitialSlot: Slot = compileSlotSequence(format, false, false)
    val placeholder = compilePlaceholder(mInitialSlot, "")

    /**
     * Walks on from the slot where apply stopped. Reaching EOLSlot means every slot was filled;
     * stopping at a FixedSlot, FreeSlot or ValueSlot reports the mask as incomplete. Any other
     * slot kind is passed over through next().
     */
    private fun checkMaskSatisfied(slot: Slot?): Boolean {
        return when {
            slot is EOLSlot -> {
                true
            }
            slot is FixedSlot || slot is FreeSlot -> {
                /* Пустой Fixed или Free слот */
                /* Empty fixed or free slot */
                false
            }
            slot is ValueSlot -> {
                false;
            }
            else -> {
                checkMaskSatisfied(slot?.next())
            }
        }
    }

    init {
        Log.d("Mask slot sequence: %s", mInitialSlot.toString())
    }

    /**
     * Придумывает форму маски без изменённых пользователем символов формата
     * Invent mask form without user changed format symbols
     *
     * @param slot текущий слот ([Slot])
     * @param placeholder значение placeholder'a
     * @return String (значение placeholder)
     */
    private fun compilePlaceholder(slot: Slot?, placeholder: String): String {
        // Free and fixed slots add their own character, and value slots add a type marker: '0'
        // numeric, 'A' literal, '-' alphanumeric. For example, format "+7 [000]" yields "+7 000".
        if (slot == null) {
            return placeholder
        } else if (slot is EOLSlot) {
            return placeholder;

        } else if (slot is FreeSlot) {
            return compilePlaceholder(slot.next(), placeholder + slot.ownCharacter);

        } else if (slot is FixedSlot) {
            return compilePlaceholder(slot.next(), placeholder + slot.ownCharacter);

        } else if (slot is ValueSlot) {
            when (slot.type) {
                ValueSlot.ValueSlotType.Numeric -> {
                    return compilePlaceholder(slot.next(), placeholder + "0");
                }
                ValueSlot.ValueSlotType.Literal -> {
                    return compilePlaceholder(slot.next(), placeholder + "A");
                }
                ValueSlot.ValueSlotType.AlphaNumeric -> {
                    return compilePlaceholder(slot.next(), placeholder + "-");
                }
            }
        }
        return placeholder
    }

    /**
     * Parses the format recursively, one character per call. '[' and ']' open and close a value
     * group, '{' and '}' a fixed group, and each other character becomes one slot linked to the
     * chain built from the rest of the string. Inside '[' only '0', 'A' and '_' are allowed, and
     * anything else throws FormatException. An empty remainder ends the chain with EOLSlot.
     */
    private fun compileSlotSequence(format: String, valueable: Boolean, fixed: Boolean): Slot {
        if (format.isEmpty()) {
            return EOLSlot()
        }
        val c = format[0]
        if ('[' == c) {
            return compileSlotSequence(format.substring(1), true, false)
        }
        if ('{' == c) {
            return compileSlotSequence(format.substring(1), false, true)
        }
        if (']' == c) { /* close valuable slot */
            return compileSlotSequence(format.substring(1), false, false)
        }
        if ('}' == c) { /* close fixed slot */
            return compileSlotSequence(format.substring(1), false, false)
        }
        if (valueable) {
            if ('0' == c) {
                return ValueSlot(
                    compileSlotSequence(format.substring(1), true, false),
                    ValueSlot.ValueSlotType.Numeric
                )
            }
            if ('A' == c) {
                return ValueSlot(
                    compileSlotSequence(format.substring(1), true, false),
                    ValueSlot.ValueSlotType.Literal
                )
            }
            if ('_' == c) {
                return ValueSlot(
                    compileSlotSequence(format.substring(1), true, false),
                    ValueSlot.ValueSlotType.AlphaNumeric
                )
            }
            /* Wrong input mask expression */throw FormatException()
        }
        // Outside any group a character becomes a FreeSlot; inside '{' it becomes a FixedSlot,
        // e.g. "{+7}" gives fixed '+' and '7'.
        return if (fixed) {
            FixedSlot(compileSlotSequence(format.substring(1), false, true), c)
        } else FreeSlot(compileSlotSequence(format.substring(1), false, false), c)
    }

    /**
     * Returns null only when the input is null.
     */
    fun apply(editString: EditString?): Result? {
        if (editString == null) {
            return null
        }
        val iterator = EditStringIterator(editString);
        val extractedDataBuilder = StringBuilder();
        val resultFormat = StringBuilder();
        var caret = editString.caretPosition;
        var slot: Slot? = mInitialSlot;
        var charPassed: AcceptResult?;
        // Read before next() advances the index, so it describes the character about to be
        // handled.
        var isBeforeCaret = iterator.isBeforeCaret;
        var ch = iterator.next();
        while (ch != null) {
            // A null slot means an earlier AcceptResult gave no next slot, and every remaining
            // character is treated as not accepted.
            charPassed = if (slot == null) {
                null
            } else {
                slot.accept(ch)
            }
            if (charPassed != null) {
                slot = charPassed.nextSlot;
                resultFormat.append(charPassed.insertToInputString ?: "");
                extractedDataBuilder.append(charPassed.extractedValue ?: "");
                if (charPassed.charPassed) {
                    isBeforeCaret = iterator.isBeforeCaret;
                    ch = iterator.next();
                    continue;
                } /* else Retry add same char to next slot */
                else if (isBeforeCaret && charPassed.insertToInputString != null) {
                    caret++;
                }
                continue;
            } else { /* Character not accepted, skip it */
                // The rejected character is dropped from the output. The check uses the index
                // already past it, and the caret moves left but never below 0.
                if (iterator.isBeforeCaret && caret > 0) {
                    caret--;
                }
            }
            isBeforeCaret = iterator.isBeforeCaret;
            ch = iterator.next();
        }
        // The same EditString instance is updated and returned, and completed is checked from the
        // slot where the input ran out.
        return Result(
            editString.setValue(resultFormat.toString(), placeholder)
                .setCaretPosition(caret),
            extractedDataBuilder.toString(),
            checkMaskSatisfied(slot)
        )
    }

    /**
     * An inner class, so each Result keeps a reference to the Mask that produced it.
     */
    inner class Result(
        val editString: EditString,
        val extractedValue: String,
        val completed: Boolean
    ) {

    }
}
