package camera.convert

import io.fotoapparat.parameter.FocusMode as c_2

object FocusModeConverter {

    /**
     * These strings must stay in step with fromValue so that a round trip returns the same c_2
     * constant.
     */
    fun toValue(value: c_2): String {
        return when (value) {
            c_2.Auto -> "auto"
            c_2.ContinuousFocusPicture -> "continuous-picture"
            c_2.ContinuousFocusVideo -> "continuous-video"
            c_2.EdOF -> "edof"
            c_2.Fixed -> "fixed"
            c_2.Infinity -> "infinity"
            c_2.Macro -> "macro"
        }
    }

    fun fromValue(value: String): c_2? {
        // Unrecognised or differently cased strings return null.
        return when (value) {
            "auto" -> c_2.Auto
            "continuous-picture" -> c_2.ContinuousFocusPicture
            "continuous-video" -> c_2.ContinuousFocusVideo
            "edof" -> c_2.EdOF
            "fixed" -> c_2.Fixed
            "infinity" -> c_2.Infinity
            "macro" -> c_2.Macro
            else -> null
        }
    }
}
