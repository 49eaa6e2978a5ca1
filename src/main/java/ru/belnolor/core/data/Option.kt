/*
 * Wraps a nullable value. map applies its function only when a value is present and otherwise
 * gives an empty Option.
 */
package ru.belnolor.core.data

class Option<T>(val value: T?) {

    companion object {

        fun <T> empty() = Option<T>(null)

        fun <T> just(value: T) = Option(value)

    }

    fun isNull() = value == null

    fun isNotNull() = value != null

    fun <R> map(action: (T) -> R): Option<R> {
        return Option(value?.let(action))
    }
}
