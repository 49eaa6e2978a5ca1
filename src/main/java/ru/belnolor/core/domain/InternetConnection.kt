/*
 * Contract for checking network connectivity now and observing its changes.
 */
package ru.belnolor.core.domain

import io.reactivex.Observable

interface InternetConnection {

    val observableConnection: Observable<Boolean>

    fun isConnected(): Boolean
}
