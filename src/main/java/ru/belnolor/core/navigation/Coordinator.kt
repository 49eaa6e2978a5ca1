/*
 * Abstraction through which callers request navigation to a destination path.
 */
package ru.belnolor.core.navigation

interface Coordinator<T> {

    fun goTo(path: T)
}
