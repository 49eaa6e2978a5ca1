/*
 * Concatenates the elements' string forms with no separator, so listOf(1, 2, 3) gives "123" and an
 * empty collection gives an empty string.
 */
package app.text

fun <T> join(collection: Collection<T>): String {
    return collection.joinToString(separator = "")
}
