/*
 * Holds navigation paths until a consumer subscribes, then forwards them through a relay. goTo
 * emits at once when the relay has an observer and queues the path otherwise. subscribe registers
 * the consumer, then sends it the queued paths in order.
 */
package ru.belnolor.core.navigation

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.ArrayDeque
import java.util.Queue

class CoordinatorImpl<T> : Coordinator<T>, PathDispatcher<T> {

    private val pathSubject: PublishRelay<T> = PublishRelay.create()
    private val pathQueue: Queue<T> = ArrayDeque()

    /**
     * The consumer subscribes before the queue drains, so hasObservers is true and queued paths
     * reach this consumer.
     */
    override fun subscribe(consumer: Consumer<T>): Disposable {
        val subscription = pathSubject.subscribe(consumer)

        // Paths queued while nobody was subscribed are delivered now
        do {
            val next = pathQueue.poll()
            if (next != null) {
                dispatch(next)
            }
        } while (next != null)

        return subscription
    }

    override fun goTo(path: T) {
        if (isCanDispatch()) {
            dispatch(path)
        } else {
            retain(path)
        }
    }

    private fun dispatch(next: T) {
        pathSubject.accept(next)
    }

    private fun isCanDispatch(): Boolean = pathSubject.hasObservers()

    private fun retain(next: T) {
        pathQueue.offer(next)
    }
}
