/*
 * Removes a fragment from its parent manager, swallowing any failure such as being detached.
 */
package ru.belnolor.core.extensions

import androidx.fragment.app.Fragment
import ru.belnolor.util.android.extensions.remove

fun Fragment.finish() {
    runCatching {
        parentFragmentManager.remove(this)
    }
}
