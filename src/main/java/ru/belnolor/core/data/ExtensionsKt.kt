/*
 * Runs action once on the first emitted item, then passes every item through unchanged.
 */
package ru.belnolor.core.data

import io.reactivex.Observable

fun <T> Observable<T>.doOnFirst(action: (T) -> Unit): Observable<T> {
    return publish { shared ->
        shared.take(1)
            .doOnNext { action(it) }
            .concatWith(shared)
    }
}
