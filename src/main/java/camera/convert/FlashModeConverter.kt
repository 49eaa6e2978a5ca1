package camera.convert

import io.fotoapparat.parameter.Flash

object FlashModeConverter {

    /**
     * This when has no else, so a new Flash constant must be added here and in fromValue.
     */
    fun toValue(value: Flash): String {
        return when (value) {
            Flash.Auto -> "auto"
            Flash.AutoRedEye -> "red-eye"
            Flash.Off -> "off"
            Flash.On -> "on"
            Flash.Torch -> "torch"
        }
    }

    fun fromValue(value: String): Flash? {
        // Exact, case-sensitive match; unknown modes return null rather than throwing.
        return when (value) {
            "auto" -> Flash.Auto
            "red-eye" -> Flash.AutoRedEye
            "off" -> Flash.Off
            "on" -> Flash.On
            "torch" -> Flash.Torch
            else -> null
        }
    }
}
