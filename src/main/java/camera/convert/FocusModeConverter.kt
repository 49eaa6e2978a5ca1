/*
 * Converts between fotoapparat FocusMode constants and lowercase string names in both directions.
 * Each of the seven constants has exactly one name.
 */
package camera.convert

import io.fotoapparat.parameter.FocusMode

object FocusModeConverter {

    /**
     * These strings must stay in step with fromValue so that a round trip returns the same FocusMode
     * constant.
     */
    fun toValue(value: FocusMode): String {
        // This when has no else branch, so a new FocusMode constant will not compile until it is
        // given a name here.
        return when (value) {
            FocusMode.Auto -> "auto"
            FocusMode.ContinuousFocusPicture -> "continuous-picture"
            FocusMode.ContinuousFocusVideo -> "continuous-video"
            FocusMode.EdOF -> "edof"
            FocusMode.Fixed -> "fixed"
            FocusMode.Infinity -> "infinity"
            FocusMode.Macro -> "macro"
        }
    }

    fun fromValue(value: String): FocusMode? {
        // Matching is exact and case-sensitive, so "Auto" or " auto" reaches else and yields null
        // rather than throwing.
        return when (value) {
            "auto" -> FocusMode.Auto
            "continuous-picture" -> FocusMode.ContinuousFocusPicture
            "continuous-video" -> FocusMode.ContinuousFocusVideo
            "edof" -> FocusMode.EdOF
            "fixed" -> FocusMode.Fixed
            "infinity" -> FocusMode.Infinity
            "macro" -> FocusMode.Macro
            else -> null
        }
    }
}
