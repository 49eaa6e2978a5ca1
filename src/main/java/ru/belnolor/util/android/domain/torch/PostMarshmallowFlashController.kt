/*
 * Drives the torch of the first listed camera through CameraManager and reports changes to a
 * single listener. Changes arrive on two paths: on and off call the listener directly after a
 * successful setTorchMode, and while started, the registered torch callback forwards system
 * changes for the same camera. A CameraAccessException from on schedules a retry after RETRY_DELAY
 * milliseconds, and off or destroy cancels a pending retry.
 */
package ru.belnolor.util.android.domain.torch

import android.annotation.TargetApi
import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Implementation of [FlashController] for Marshmallow and newer API
 */
@TargetApi(Build.VERSION_CODES.M)
class PostMarshmallowFlashController(private val context: Context) : FlashController {

    private var disposableRetryOn: Disposable? = null

    private val cameraManager: CameraManager by lazy { context.getSystemService(Context.CAMERA_SERVICE) as CameraManager }
    internal val primaryCameraId: String by lazy {
        try {
            // A failed lookup, including a device with no cameras, makes isAvailable report false.
            cameraManager.cameraIdList[0]
        } catch (ignored: Throwable) {
            ""
        }
    }
    internal var innerToggle: (isOn: Boolean) -> Unit = {}

    private val torchCallback: CameraManager.TorchCallback by lazy {
        object : CameraManager.TorchCallback() {
            override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
                super.onTorchModeChanged(cameraId, enabled)
                // Callbacks for other cameras are ignored, so only the primary camera's torch
                // reaches the listener.
                if (cameraId == primaryCameraId) {
                    innerToggle(enabled)
                }
            }
        }
    }

    private fun retryOn() {
        disposableRetryOn?.dispose()
        // Any earlier pending retry is cancelled first. This one waits RETRY_DELAY, 100 ms, off
        // the main thread, then calls on() on the main thread, and timer errors are only logged.
        disposableRetryOn = Completable.timer(RETRY_DELAY, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ on() }) { Timber.e(it) }
    }

    override fun destroy() {
        disposableRetryOn?.dispose()
    }
    override fun isAvailable(): Boolean = primaryCameraId.isNotBlank()

    override fun off() {
        disposableRetryOn?.dispose()
        try {
            cameraManager.setTorchMode(primaryCameraId, false)
        } catch (ignored: Throwable) {
            // A failed switch returns before the listener is notified.
            Timber.e(ignored); return
        }

        innerToggle(false)
    }

    override fun on() {
        try {
            cameraManager.setTorchMode(primaryCameraId, true)
        } catch (ignored: Throwable) {
            if (ignored is CameraAccessException) {
                retryOn()
            } else {
                Timber.e(ignored)
            }
            return
        }

        innerToggle(true)
    }

    override fun onToggle(listener: (isOn: Boolean) -> Unit) {
        // Replaces any previous listener; only one is kept.
        innerToggle = listener
    }

    override fun start() {
        cameraManager.registerTorchCallback(torchCallback, Handler(Looper.getMainLooper()))
    }

    override fun stop() {
        cameraManager.unregisterTorchCallback(torchCallback)
    }

    private companion object {
        /** Delay before retrying to switch the flash on */
        @Deprecated("Retry delay for switching the flash on")
        const val RETRY_DELAY = 100L
    }
}
