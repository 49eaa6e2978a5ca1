// Stand-in for Fotoapparat (io.fotoapparat:fotoapparat), which is published only on JitPack. A device
// camera is hardware: this plain stand-in lets the camera screens run without one.
package io.fotoapparat.hardware.orientation

sealed class Orientation {
    sealed class Vertical : Orientation() {
        object Portrait : Vertical()
        object ReversePortrait : Vertical()
    }

    sealed class Horizontal : Orientation() {
        object Landscape : Horizontal()
        object ReverseLandscape : Horizontal()
    }
}

/** Degrees (0, 90, 180, 270, or the same plus whole turns) as an orientation. */
fun Int.toOrientation(): Orientation = when (this % 360) {
    0 -> Orientation.Vertical.Portrait
    90 -> Orientation.Horizontal.Landscape
    180 -> Orientation.Vertical.ReversePortrait
    270 -> Orientation.Horizontal.ReverseLandscape
    else -> throw IllegalArgumentException("Orientation must be a multiple of 90 degrees, got $this.")
}
