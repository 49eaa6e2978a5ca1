/*
 * Maps the display's rotation to a camera Orientation. The Display is fetched once at
 * construction, and its rotation is read again on every call.
 */
package app.orientation

import android.content.Context
import android.view.Display
import android.view.Surface
import io.fotoapparat.hardware.orientation.Orientation

class OrientationProvider constructor(context: Context) {

    private val display: Display = DisplayHelper.getDisplay(context)

    /**
     * Any rotation other than the four Surface constants falls back to Portrait.
     */
    fun getOrientation(): Orientation = when (display.rotation) {
        Surface.ROTATION_0 -> Orientation.Vertical.Portrait
        Surface.ROTATION_90 -> Orientation.Horizontal.Landscape
        Surface.ROTATION_180 -> Orientation.Vertical.ReversePortrait
        Surface.ROTATION_270 -> Orientation.Horizontal.ReverseLandscape
        else -> Orientation.Vertical.Portrait
    }
}
