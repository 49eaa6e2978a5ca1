/*
 * Tracks connectivity by listening for system connectivity broadcasts and republishing the current
 * state to Rx subscribers.
 */
package ru.belnolor.core.domain

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import io.reactivex.subjects.PublishSubject

import io.reactivex.Observable

class InternetConnectionImpl(
    private val context: Context
) : InternetConnection {

    /**
     * PublishSubject keeps no current value, so subscribers receive only broadcasts that arrive
     * after they subscribe; call isConnected for the present state.
     */
    private val subjectConnection = PublishSubject.create<Boolean>()

    private fun getConnectivityManager() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override val observableConnection: Observable<Boolean>
        get() = subjectConnection.distinctUntilChanged()

    /**
     * With no active network the result is false.
     */
    override fun isConnected(): Boolean = getConnectivityManager().activeNetworkInfo?.isConnected == true

    init {
        // Registered once when the object is created and kept for the lifetime of the context.
        context.registerReceiver(
            object : BroadcastReceiver() {

                override fun onReceive(context: Context?, intent: Intent?) {
                    // Each broadcast pushes a fresh check rather than reading the intent's extras.
                    subjectConnection.onNext(isConnected())
                }
            },
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }
}
