package ru.belnolor.core.domain

import reactive.RxObservable

/**
 * Reports connectivity now and as a stream of later changes.
 */
interface InternetConnection {

    val observableConnection: RxObservable<Boolean>

    fun isConnected(): Boolean
}
