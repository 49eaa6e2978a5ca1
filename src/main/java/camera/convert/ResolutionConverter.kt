/*
 * Copies a Camera.Size's width and height into a fotoapparat Resolution.
 */
package camera.convert

import android.hardware.Camera

import io.fotoapparat.parameter.Resolution

object ResolutionConverter {

    fun toResolution(size: Camera.Size): Resolution = Resolution(
            size.width,
            size.height
    )
}
