/*
 * Wraps a CharSequence so that equality and hashing go by its string content alone.
 */
package ru.belnolor.util.android.data

class CharSequenceString(val value: CharSequence = "") {
    override fun equals(other: Any?): Boolean {
        return (other as? CharSequenceString)?.value?.toString() == value.toString()
    }

    override fun hashCode(): Int {
        return value.toString().hashCode() * 31 * 17
    }
}
