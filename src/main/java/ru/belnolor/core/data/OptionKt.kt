/*
 * Maps each element of a wrapped list and keeps an empty Option empty.
 */
package ru.belnolor.core.data

fun <T, R> Option<out List<T>>.mapList(action: (T) -> R) = Option(
    value?.map { it.let(action) }
)
