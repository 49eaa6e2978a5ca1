// Stand-in for Fotoapparat (io.fotoapparat:fotoapparat), which is published only on JitPack. A device
// camera is hardware: this plain stand-in lets the camera screens run without one.
package io.fotoapparat.parameter

enum class ScaleType { CenterCrop }

sealed class AntiBandingMode {
    object Auto : AntiBandingMode()
    object HZ50 : AntiBandingMode()
    object HZ60 : AntiBandingMode()
    object None : AntiBandingMode()
}

sealed class Flash {
    object Auto : Flash()
    object AutoRedEye : Flash()
    object Off : Flash()
    object On : Flash()
    object Torch : Flash()

    companion object {
        /** What the stand-in camera offers. */
        val available: List<Flash> get() = listOf(Off, Torch)
    }
}

sealed class FocusMode {
    object Auto : FocusMode()
    object ContinuousFocusPicture : FocusMode()
    object ContinuousFocusVideo : FocusMode()
    object EdOF : FocusMode()
    object Fixed : FocusMode()
    object Infinity : FocusMode()
    object Macro : FocusMode()
}

data class FpsRange(val min: Int, val max: Int)

data class Resolution(val width: Int, val height: Int)
