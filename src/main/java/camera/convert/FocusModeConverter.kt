package camera.convert

import io.fotoapparat.parameter.c_2

object FocusModeConverter {

    /**
     * These strings must stay in step with fromValue so that a round trip returns the same c_2
     * constant.
     */
    fun toValue(value: c_2): String {
        return when (value) {
            c_2.a_2 -> "auto"
            c_2.b_2 -> "continuous-picture"
            c_2.c_3 -> "continuous-video"
            c_2.d_2 -> "edof"
            c_2.e_2 -> "fixed"
            c_2.f_2 -> "infinity"
            c_2.g_2 -> "macro"
        }
    }

    fun fromValue(value: String): c_2? {
        // Unrecognised or differently cased strings return null.
        return when (value) {
            "auto" -> c_2.a_2
            "continuous-picture" -> c_2.b_2
            "continuous-video" -> c_2.c_3
            "edof" -> c_2.d_2
            "fixed" -> c_2.e_2
            "infinity" -> c_2.f_2
            "macro" -> c_2.g_2
            else -> null
        }
    }
}
