package app.orientation

import android.content.Context
import android.view.Display
import android.view.Surface
import io.fotoapparat.hardware.orientation.Orientation as a_2

class OrientationProvider constructor(context: Context) {

    private val display: Display = DisplayHelper.getDisplay(context)

    /**
     * Rotation is read on every call; any value outside the four Surface constants falls back to
     * the ROTATION_0 result.
     */
    fun getOrientation(): a_2 = when (display.rotation) {
        Surface.ROTATION_0 -> a_2.Vertical.Portrait
        Surface.ROTATION_90 -> a_2.Horizontal.Landscape
        Surface.ROTATION_180 -> a_2.Vertical.ReversePortrait
        Surface.ROTATION_270 -> a_2.Horizontal.ReverseLandscape
        else -> a_2.Vertical.Portrait
    }
}
