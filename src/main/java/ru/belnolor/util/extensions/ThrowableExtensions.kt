/*
 * Classifies a throwable as a network connectivity failure by its exception type.
 */
package ru.belnolor.util.extensions

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun Throwable.isBadConnection() = when (this) {
    is UnknownHostException,
    is SocketTimeoutException,
    is ConnectException,
    is SocketException -> true
    else -> false
}
