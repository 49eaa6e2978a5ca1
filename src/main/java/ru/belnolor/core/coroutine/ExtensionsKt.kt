/*
 * Runs a suspending block on the IO dispatcher through a CoroutineRunner.
 */
package ru.belnolor.core.coroutine

import kotlinx.coroutines.withContext

fun CoroutineRunner.ioLaunch(block: suspend () -> Unit) {
    coroutine({ withContext(kotlinx.coroutines.Dispatchers.IO) { block() } })
}
