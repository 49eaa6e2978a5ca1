package ru.belnolor.core.domain

import io.reactivex.Observable as RxObservable

/**
 * Reports connectivity now and as a stream of later changes.
 */
interface InternetConnection {

    val observableConnection: RxObservable<Boolean>

    fun isConnected(): Boolean
}
