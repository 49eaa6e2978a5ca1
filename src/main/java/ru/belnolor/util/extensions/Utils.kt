/*
 * Provides general helpers for joining values and checking membership, presence and runtime type.
 */
package ru.belnolor.util.extensions

/**
 * Blank items are not appended, but a delimiter still follows every item except the last. trim
 * removes only outer whitespace, so concat("a", "b") gives "a b".
 */
fun concat(vararg items: Any, delimeter: String = " "): String {
    var index = 0
    return buildString {
        items.forEach {
            val string = it.toString()
            if (string.isNotBlank()) append(string)
            if (index++ != items.lastIndex) append(delimeter)
        }
    }.trim()
}

/**
 * Uses equals through contains, so 2.oneOf(1, 2) is true.
 */
fun <T : Any> T.oneOf(vararg others: Any?) = others.contains(this)
/**
 * True when at least one argument is non-null.
 */
fun hasOneOf(vararg others: Any?) = others.find { it != null } != null

/**
 * Compares exact runtime classes, so a subclass does not count as the same type.
 */
fun Any.sameType(other: Any?): Boolean = other != null && this::class == other::class
