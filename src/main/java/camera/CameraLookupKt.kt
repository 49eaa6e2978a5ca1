/*
 * Finds the first camera id whose facing matches a requested lens position, and maps raw facing
 * integers to LensPosition.
 */
package camera

import android.hardware.Camera
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.exception.camera.CameraException

/**
 * Ids are scanned from 0 in order, so with two back cameras id 0 wins. Zero cameras or no match
 * throw CameraException, and an unsupported facing aborts the scan with IllegalArgumentException.
 */
internal fun findCameraId(lensPosition: LensPosition): Int {
    return (0 until Camera.getNumberOfCameras())
        .firstOrNull { createCharacteristics(it).lensPosition == lensPosition }
        ?: throw CameraException("Device has no camera for the desired lens position(s).")
}

// 2 stands for an external camera.
internal fun Int.toLensPosition(): LensPosition = when (this) {
    Camera.CameraInfo.CAMERA_FACING_BACK -> LensPosition.Back
    Camera.CameraInfo.CAMERA_FACING_FRONT -> LensPosition.Front
    2 -> LensPosition.External
    else -> {
        throw IllegalArgumentException("Lens position $this is not supported.")
    }
}
