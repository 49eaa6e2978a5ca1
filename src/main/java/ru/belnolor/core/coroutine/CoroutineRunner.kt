/*
 * Launches coroutines in per-tag scopes and consumes channels, logging failures and always running
 * a final callback. A non-empty tag owns its own scope, so starting a coroutine with that tag
 * cancels the previous one. All untagged coroutines share one scope keyed by the empty string.
 * destroy cancels every scope and every registered channel.
 */
package ru.belnolor.core.coroutine

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import timber.log.Timber

/**
 * Coroutine-helper.
 */
class CoroutineRunner {

    private val channels = mutableListOf<ReceiveChannel<*>>()
    /**
     * Scopes are keyed by tag and removed when cancelled, so a later launch creates a fresh scope.
     */
    private val scopes = mutableMapOf<String, CoroutineScope>()

    fun <E> channel(
        channel: ReceiveChannel<E>,
        body: suspend (E) -> Unit,
        error: suspend (Exception) -> Unit = {},
        final: () -> Unit = {}
    ) {
        channels.add(channel)
        // The tag comes from the channel object, so registering the same channel again cancels its
        // earlier consumer.
        val tag = channel.toString()
        coroutine(
            body = { channel.consumeEach { body(it) } },
            error = { error(it) },
            final = { channels.remove(channel); final() },
            tag = tag
        )
    }

    /**
     * @param tag - a non-empty tag cancels the previous coroutine started with the same tag
     */
    fun coroutine(
        body: suspend () -> Unit,
        error: suspend (Exception) -> Unit = {},
        final: () -> Unit = {},
        tag: String = ""
    ) {
        if (tag.isNotEmpty()) stopCoroutine(tag)
        if (scopes[tag] == null) scopes[tag] =
            CoroutineScope(Dispatchers.androidDispatcher + SupervisorJob())
        scopes[tag]?.launch {
            try {
                body()
            } catch (e: Exception) {
                Timber.d(e)
                // Cancellation through stopCoroutine or destroy is logged but not passed to the
                // error callback.
                if (e !is CancellationException) error(e)
            } finally {
                final()
            }
        }
    }

    /**
     * Shut down coroutines and channels.
     */
    fun destroy() {
        scopes.forEach { it.value.cancel() }
        scopes.clear()
        channels.forEach { it.cancel() }
        channels.clear()
    }

    /**
     * @param tag - needed to shut down the previous coroutine
     */
    fun stopCoroutine(tag: String = "") {
        scopes[tag]?.cancel()
        scopes.remove(tag)
    }
}
