package ru.belnolor.core.data

import xd.l_2

fun <T> l_2<T>.doOnFirst(action: (T) -> Unit): l_2<T> {
    return d0(1)
        .s { action(it) }
        .l(this)
}
