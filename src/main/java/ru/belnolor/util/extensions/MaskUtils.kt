/*
 * Counts mask digit slots and converts masks marked with 'X' into a bracketed-zero form.
 */
package ru.belnolor.util.extensions

const val MASK_NUMBER_CHAR = 'X'

/**
 * Counts uppercase 'X' characters only, so "XX-XX" gives 4.
 */
val String.maskNumbersCount: Int
    get() {
        var count = 0
        for (i in indices) {
            val char = this[i]
            val disabled = char == MASK_NUMBER_CHAR
            if (disabled) {
                count++
            }
        }
        return count
    }

// Replaces each mask char with '0' and wraps every run of them in brackets
fun String.toDeliMask(): String {
    return buildString {
        var i = 0
        while (i < this@toDeliMask.length) {
            // i is advanced here, so afterwards i - 2 is the previous character and i is the next
            // one.
            val char = this@toDeliMask[i++]
            val isCurrent = char == MASK_NUMBER_CHAR
            if (isCurrent) {
                // getOrNull makes the start and end of the string count as "not a mask char", so
                // "X-XX" becomes "[0]-[00]".
                val prevIsCurrent = this@toDeliMask.getOrNull(i - 2) == MASK_NUMBER_CHAR
                val nextIsCurrent = this@toDeliMask.getOrNull(i) == MASK_NUMBER_CHAR
                if (!prevIsCurrent) append('[')
                append('0')
                if (!nextIsCurrent) append(']')
            } else {
                append(char)
            }
        }
    }
}
