/*
 * Lets any Buffer be disposed, doing nothing unless it implements Disposable.
 */
package buffers

import java.nio.Buffer

fun Buffer.dispose() {
    if (this is Disposable) {
        // The smart cast makes this call the Disposable member rather than this extension, so it
        // does not recurse.
        dispose()
    }
}
