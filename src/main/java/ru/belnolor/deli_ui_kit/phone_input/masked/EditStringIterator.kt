/*
 * Hands the characters of an EditString to Mask.apply one at a time. It stops at the end of the
 * text, or earlier at the hint's span start, so placeholder text is never read as input.
 */
package ru.belnolor.deli_ui_kit.phone_input.masked

class EditStringIterator(private val mEditString: EditString) {
    var currentIndex = 0
        private set

    val isBeforeCaret: Boolean
        get() = (currentIndex <= mEditString.caretPosition
                || (currentIndex == 0 && mEditString.caretPosition == 0))

    operator fun next(): Char? {
        if (mEditString.hint != null
            && (mEditString.hint?.hintSpanStart != EditHint.NO_SPAN)
            && (currentIndex >= (mEditString.hint?.hintSpanStart ?: 0))
        ) {
            return null
        } else if (currentIndex < mEditString.value.length) {
            return mEditString.value[currentIndex++]
        }
        return null
    }
}
