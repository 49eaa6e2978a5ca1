package camera.convert

import io.fotoapparat.parameter.AntiBandingMode

object AntiBandingConverter {

    fun fromString(value: String): AntiBandingMode? {
        // Matching is exact and case-sensitive; any other string returns null.
        return when (value) {
            "auto" -> AntiBandingMode.Auto
            "50hz" -> AntiBandingMode.HZ50
            "60hz" -> AntiBandingMode.HZ60
            "off" -> AntiBandingMode.None
            else -> null
        }
    }

    fun toValue(value: AntiBandingMode): String {
        // There is no else branch, so a new AntiBandingMode constant fails to compile until it is mapped here.
        return when (value) {
            AntiBandingMode.Auto -> "auto"
            AntiBandingMode.HZ50 -> "50hz"
            AntiBandingMode.HZ60 -> "60hz"
            AntiBandingMode.None -> "off"
        }
    }
}
