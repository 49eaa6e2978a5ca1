package camera.convert

import io.fotoapparat.parameter.Flash as b_2

object FlashModeConverter {

    /**
     * This when has no else, so a new b_2 constant must be added here and in fromValue.
     */
    fun toValue(value: b_2): String {
        return when (value) {
            b_2.Auto -> "auto"
            b_2.AutoRedEye -> "red-eye"
            b_2.Off -> "off"
            b_2.On -> "on"
            b_2.Torch -> "torch"
        }
    }

    fun fromValue(value: String): b_2? {
        // Exact, case-sensitive match; unknown modes return null rather than throwing.
        return when (value) {
            "auto" -> b_2.Auto
            "red-eye" -> b_2.AutoRedEye
            "off" -> b_2.Off
            "on" -> b_2.On
            "torch" -> b_2.Torch
            else -> null
        }
    }
}
