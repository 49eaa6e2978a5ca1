// Stand-in for the identity-verification SDK's logger (its core module is not in the tree): writes
// through Timber.
package logger

import timber.log.Timber

object AppLogger {
    fun error(e: Throwable) = Timber.e(e)
    fun debug(message: String) = Timber.d(message)
    fun info(message: String) = Timber.i(message)
}
