/*
 * One calibration sample pairing expositionBias with brightness, both read by Gson as floats.
 */
package app.liveness

import com.google.gson.annotations.SerializedName

data class CalibrationValue(
    @SerializedName("expositionBias")
    val expositionBias: Float,
    @SerializedName("brightness")
    val brightness: Float
)
