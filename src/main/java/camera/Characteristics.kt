/*
 * Holds one camera's id, lens, orientation and mirroring; createCharacteristics sets isMirrored
 * only for the front lens.
 */
package camera

import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.hardware.orientation.Orientation

data class Characteristics(

    val cameraId: Int,

    val lensPosition: LensPosition,

    val cameraOrientation: Orientation,

    val isMirrored: Boolean
)
