/*
 * Contract for objects that release what they hold when dispose is called.
 */
package buffers

interface Disposable {
    fun dispose()
}
