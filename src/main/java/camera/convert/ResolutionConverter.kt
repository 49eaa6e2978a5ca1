package camera.convert

import android.hardware.Camera

import io.fotoapparat.parameter.Resolution as f_2

object ResolutionConverter {

    /**
     * Width comes first and height second; swapping them would transpose every resolution.
     */
    fun toResolution(size: Camera.Size): f_2 = f_2(
            size.width,
            size.height
    )
}
