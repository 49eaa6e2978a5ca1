package camera.convert

import io.fotoapparat.parameter.a_2

object AntiBandingConverter {

    fun fromString(value: String): a_2? {
        // Matching is exact and case-sensitive; any other string returns null.
        return when (value) {
            "auto" -> a_2.a_3
            "50hz" -> a_2.b_2
            "60hz" -> a_2.c_2
            "off" -> a_2.d_2
            else -> null
        }
    }

    fun toValue(value: a_2): String {
        // There is no else branch, so a new a_2 constant fails to compile until it is mapped here.
        return when (value) {
            a_2.a_3 -> "auto"
            a_2.b_2 -> "50hz"
            a_2.c_2 -> "60hz"
            a_2.d_2 -> "off"
        }
    }
}
