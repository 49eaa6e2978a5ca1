/*
 * Builds a string-valued query map through a small DSL.
 */
package ru.belnolor.util.extensions

/**
 * Stores value.toString(), so queryMap { param { "page" to 1 } } yields page=1.
 */
inline fun MutableMap<String, String>.param(pair: () -> Pair<String, Any>) {
    val (key, value) = pair()
    this[key] = value.toString()
}

inline fun queryMap(block: MutableMap<String, String>.() -> Unit): Map<String, String> =
    mutableMapOf<String, String>().also(block)
