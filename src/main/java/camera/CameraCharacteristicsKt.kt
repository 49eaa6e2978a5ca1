/*
 * Reads one camera's info through the legacy android.hardware.Camera API and builds a
 * Characteristics value from it, deriving mirroring from the lens position.
 */
package camera

import android.hardware.Camera
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.hardware.orientation.toOrientation

/**
 * Throws IllegalArgumentException from toLensPosition when the facing value is not one of the
 * three handled ones.
 */
internal fun createCharacteristics(cameraId: Int): Characteristics {
    val cameraInfo = Camera.CameraInfo()
    Camera.getCameraInfo(cameraId, cameraInfo)
    val lensPosition = cameraInfo.facing.toLensPosition()
    return Characteristics(
        cameraId = cameraId,
        lensPosition = lensPosition,
        cameraOrientation = cameraInfo.orientation.toOrientation(),
        isMirrored = lensPosition == LensPosition.Front
    )
}
