/*
 * Wraps a value so that it is handed out only once.
 */
package carsharing.anytime.utils

open class Event<T>(private val content: T) {
    private var handled = false

    /**
     * The first call returns the content and marks it handled; every later call returns null.
     */
    fun getContentIfNotHandled(): T? {
        return if (handled) {
            null
        } else {
            handled = true
            content
        }
    }
}
