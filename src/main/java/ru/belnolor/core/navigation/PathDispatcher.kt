/*
 * Lets a consumer receive navigation paths. Disposing the result stops delivery.
 */
package ru.belnolor.core.navigation

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

interface PathDispatcher<T> {

    fun subscribe(consumer: Consumer<T>): Disposable
}
