/*
 * Ties a FlashController to an activity's lifecycle. Start and stop register and release the
 * controller, turning the torch off while the activity is stopped and back on at start if it was
 * on. isFlashOn remembers the intended state across stops, and toggle events update it only while
 * the activity is resumed.
 */
package ru.belnolor.util.android.domain.torch

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Configurable manager for flash-light that supports activity lifecycle
 */
class FlashManager(private val controller: FlashController) : LifecycleObserver {

    @Volatile
    private var isFlashOn = false
    @Volatile
    private var isSessionActive = false

    fun attach(activity: AppCompatActivity) {
        activity.lifecycle.addObserver(this)
    }

    fun detach(activity: AppCompatActivity) {
        activity.lifecycle.removeObserver(this)
    }

    fun isAvailable() = controller.isAvailable()

    fun listenToggles(listener: (isOn: Boolean) -> Unit) {
        controller.onToggle {
            // Outside the resumed window the change still reaches the listener but does not
            // overwrite the remembered state. For example, onStop runs after onPause, so a toggle
            // to false caused by its off call leaves isFlashOn true for the next onStart.
            if (isSessionActive) {
                isFlashOn = it
            }
            listener(it)
        }
    }

    fun off() {
        controller.off(); isFlashOn = false
    }

    fun on() {
        controller.on(); isFlashOn = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        isFlashOn = false
        controller.destroy()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        isSessionActive = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        isSessionActive = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        controller.start()
        if (isFlashOn) {
            controller.on()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {
        if (isFlashOn) {
            controller.off()
        }
        controller.stop()
    }
}
