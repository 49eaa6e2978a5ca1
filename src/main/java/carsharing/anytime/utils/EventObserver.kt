/*
 * Observes a stream of one-shot events and runs the handler only on each event's first delivery.
 */
package carsharing.anytime.utils

import androidx.lifecycle.Observer

class EventObserver<T>(private val handler: (T) -> Unit) : Observer<Event<out T>> {
    override fun onChanged(event: Event<out T>?) {
        event?.getContentIfNotHandled()?.let(handler)
    }
}
