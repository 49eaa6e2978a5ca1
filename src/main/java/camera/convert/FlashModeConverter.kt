package camera.convert

import io.fotoapparat.parameter.b_2

object FlashModeConverter {

    /**
     * This when has no else, so a new b_2 constant must be added here and in fromValue.
     */
    fun toValue(value: b_2): String {
        return when (value) {
            b_2.a_2 -> "auto"
            b_2.b_3 -> "red-eye"
            b_2.c_2 -> "off"
            b_2.d_2 -> "on"
            b_2.e_2 -> "torch"
        }
    }

    fun fromValue(value: String): b_2? {
        // Exact, case-sensitive match; unknown modes return null rather than throwing.
        return when (value) {
            "auto" -> b_2.a_2
            "red-eye" -> b_2.b_3
            "off" -> b_2.c_2
            "on" -> b_2.d_2
            "torch" -> b_2.e_2
            else -> null
        }
    }
}
