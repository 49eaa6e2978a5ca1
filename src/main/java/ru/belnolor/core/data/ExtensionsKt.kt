package ru.belnolor.core.data

import io.reactivex.Observable as l_2

fun <T> l_2<T>.doOnFirst(action: (T) -> Unit): l_2<T> {
    return take(1)
        .doOnNext { action(it) }
        .concatWith(this)
}
