// Stand-in for Fotoapparat (io.fotoapparat:fotoapparat), which is published only on JitPack. A device
// camera is hardware: this plain stand-in lets the camera screens run without one.
package io.fotoapparat

import android.content.Context
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.log.Logger
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.view.CameraView

/**
 * Unlike Fotoapparat, this stub opens no camera and shows no preview: start and stop only set a
 * flag and log, and takePicture gives a blank frame of the view's size rather than a captured
 * photo.
 */
class Fotoapparat(
    private val context: Context,
    private val view: CameraView,
    private val scaleType: ScaleType,
    lensPosition: LensPositionSelector,
    cameraConfiguration: CameraConfiguration,
    private val logger: Logger,
    private val cameraErrorCallback: (CameraException) -> Unit
) {
    private var lens: LensPosition? = null
    private var flash: Flash? = null
    private var started = false

    init {
        switchTo(lensPosition, cameraConfiguration)
    }

    fun start() {
        if (lens == null) {
            cameraErrorCallback(CameraException("Device has no camera for the desired lens position(s)."))
            return
        }
        started = true
        logger.log("start: lens $lens, flash $flash, $scaleType")
    }

    fun stop() {
        started = false
        logger.log("stop")
    }

    fun takePicture(): PhotoResult {
        logger.log("takePicture")
        return PhotoResult(view.width, view.height)
    }

    fun switchTo(lensPosition: LensPositionSelector, cameraConfiguration: CameraConfiguration) {
        lens = lensPosition(LensPosition.available)
        updateConfiguration(cameraConfiguration)
    }

    fun updateConfiguration(cameraConfiguration: CameraConfiguration) {
        flash = cameraConfiguration.flashMode(Flash.available)
        logger.log("configuration: flash $flash")
    }
}
