package camera.convert

import io.fotoapparat.parameter.AntiBandingMode as a_2

object AntiBandingConverter {

    fun fromString(value: String): a_2? {
        // Matching is exact and case-sensitive; any other string returns null.
        return when (value) {
            "auto" -> a_2.Auto
            "50hz" -> a_2.HZ50
            "60hz" -> a_2.HZ60
            "off" -> a_2.None
            else -> null
        }
    }

    fun toValue(value: a_2): String {
        // There is no else branch, so a new a_2 constant fails to compile until it is mapped here.
        return when (value) {
            a_2.Auto -> "auto"
            a_2.HZ50 -> "50hz"
            a_2.HZ60 -> "60hz"
            a_2.None -> "off"
        }
    }
}
