/*
 * Gives implementers three places to register Rx subscriptions: one set cleared on destroy, one
 * cleared on detach, and a tag-keyed map where each tag holds only the newest subscription.
 */
package ru.belnolor.core.presentation

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

interface SubscriptionHolder {

    val disposables: CompositeDisposable
    val detachedDisposables: CompositeDisposable
    val disposablesMap: MutableMap<String, Disposable>

    /**
     * CompositeDisposable.add returns false and disposes the subscription immediately if the
     * composite was already disposed.
     */
    fun Disposable.handleDestroy(): Boolean = disposables.add(this)

    fun Disposable.handleDetach(): Boolean = detachedDisposables.add(this)

    // Disposes the subscription previously registered under the same tag
    fun Disposable.handleDuplicates(tag: String): Disposable {
        disposablesMap[tag]?.dispose()
        disposablesMap[tag] = this
        return this
    }
}
