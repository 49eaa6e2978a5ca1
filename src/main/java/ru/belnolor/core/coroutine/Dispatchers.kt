/*
 * Builds one coroutine dispatcher that runs work on the main looper through an asynchronous
 * Handler, created once when the object initializes and exposed through androidDispatcher. On API
 * 28 and above the public factory is used. Earlier versions look up the hidden three-argument
 * constructor and fall back to an ordinary Handler if it cannot be found.
 */
package ru.belnolor.core.coroutine

import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object Dispatchers {

    val androidDispatcher: CoroutineDispatcher
        get() = AndroidDispatcher

    private val AndroidDispatcher: CoroutineDispatcher =
        Looper.getMainLooper().asAsyncHandler().asCoroutineDispatcher()

    private fun Looper.asAsyncHandler(): Handler {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Handler.createAsync(this)

        // Before API 28 the async Handler constructor is hidden, so it is looked up by reflection
        return try {
            @Suppress("PrivateApi")
            val constructor = Handler::class.java
                .getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )

            // The null argument means no callback, and true marks the handler as asynchronous.
            constructor.newInstance(this, null, true)
        } catch (e: NoSuchMethodException) {
            Handler(this)
        }
    }
}
