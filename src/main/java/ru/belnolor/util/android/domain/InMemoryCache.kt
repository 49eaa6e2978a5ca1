/*
 * Keeps the latest put value in a BehaviorSubject seeded with a non-null defaultValue; get returns
 * null until a value exists.
 */
package ru.belnolor.util.android.domain

import io.reactivex.subjects.BehaviorSubject

/**
 * Minimal in memory cache container
 */
class InMemoryCache<V>(
    private val defaultValue: V? = null
) {

    private val holder by lazy {
        defaultValue?.let { BehaviorSubject.createDefault(it) } ?: BehaviorSubject.create<V>()
    }

    fun get(): V? = holder.value

    fun put(value: V) = holder.onNext(value)
}
