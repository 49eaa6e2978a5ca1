/*
 * Gives immutable-style list updates that return a new list, or the same one when nothing changes.
 */
package ru.belnolor.util.extensions

/**
 * Returns the same instance if the item is present; otherwise returns a new copy with the item
 * appended.
 */
fun <T> List<T>.addIfNotContains(item: T): List<T> = if (contains(item)) {
    this
} else {
    mutableListOf<T>().also { list ->
        list.addAll(this)
        list.add(item)
    }
}

/**
 * Drops every element matching the criteria; if none matched, appends the item. For example, [1,2]
 * with 2 gives [1]; [1] with 2 gives [1,2].
 */
fun <T : Any> List<T>.toggle(item: T, equalsCriteria: (T, T) -> Boolean): List<T> {
    var removed = false
    val newList = mapNotNull { savedItem ->
        if (equalsCriteria(savedItem, item)) {
            removed = true
            null
        } else {
            savedItem
        }
    }
    val result = if (removed) newList else newList + item
    return result
}
