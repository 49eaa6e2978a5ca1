/*
 * Makes a LiveData whose every set value reaches observers at most once: setValue raises a pending
 * flag, and a wrapped observer delivers only if it is the one that clears that flag.
 */
package ru.belnolor.core.viewmodel

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val mPending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        super.observe(owner) { t ->
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
    }

    override fun setValue(value: T?) {
        mPending.set(true)
        super.setValue(value)
    }

    fun call() {
        // Setting null still raises the pending flag, so observers receive one null event.
        value = null
    }

    companion object {
        private val TAG = "SingleLiveEvent"
    }
}
