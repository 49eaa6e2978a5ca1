/*
 * Drives the flash through the legacy Camera API by opening the first back-facing camera, setting
 * torch flash mode and starting preview; off sets flash mode off and releases the camera. The
 * toggle and lifecycle hooks do nothing here, so no listener is notified. A failure while
 * switching on schedules a retry after RETRY_DELAY milliseconds, which off or destroy cancels.
 */
package ru.belnolor.util.android.domain.torch

import android.hardware.Camera
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Implementation of [FlashController] for Lollipop and lower API
 */
class PreMarshmallowFlashController : FlashController {

    private var camera: Camera? = null
    private var disposableRetryOn: Disposable? = null

    private fun getCameraId(): Int {
        val ci = Camera.CameraInfo()
        val numberCameras = Camera.getNumberOfCameras()
        // Scans ids in order and returns the first back-facing one; when none faces back, id 0 is
        // used.
        for (id in 0 until numberCameras) {
            Camera.getCameraInfo(id, ci)
            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return id
        }
        return 0
    }

    private fun retryOn() {
        disposableRetryOn?.dispose()
        disposableRetryOn = Completable.timer(RETRY_DELAY, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({on()}) {Timber.e(it)}
    }

    override fun destroy() {
        disposableRetryOn?.dispose()
    }

    override fun isAvailable(): Boolean {
        val ci = Camera.CameraInfo()
        // True only if some camera faces back, so it is false on a device with only a front
        // camera.
        return (0 until Camera.getNumberOfCameras()).any { id ->
            Camera.getCameraInfo(id, ci)
            ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK
        }
    }

    override fun off() {
        disposableRetryOn?.dispose()
        try {
            camera?.apply {
                val parameters = parameters
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                // The modified parameters are written back before preview stops, then the camera
                // is released and cleared, so a later on() opens it afresh.
                this.parameters = parameters
                stopPreview()
                release()
                camera = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun on() {
        try {
            // Always releases any open camera first, so each call reopens it. A RuntimeException
            // from open leaves camera null, and the apply block is then skipped.
            off()
            if (camera == null) {
                try {
                    camera = Camera.open(getCameraId())
                } catch (ignored: RuntimeException) {
                }
            }

            camera?.apply {
                val parameters = parameters
                parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                this.parameters = parameters
                startPreview()
            }
        } catch (e: Exception) {
            retryOn()
        }
    }

    override fun onToggle(listener: (isOn: Boolean) -> Unit) {
    }

    override fun start() {
    }

    override fun stop() {
    }

    private companion object {
        /** Delay before retrying to switch the flash on */
        @Deprecated("Retry delay for switching the flash on")
        const val RETRY_DELAY = 100L
    }

}
