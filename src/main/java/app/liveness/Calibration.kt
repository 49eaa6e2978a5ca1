/*
 * Gson-mapped calibration result holding a status, brightness samples and an error text. The
 * companion keeps one shared skipped instance and one shared failed instance, and the failed one
 * carries a fixed error text.
 */
package app.liveness

import com.google.gson.annotations.SerializedName

data class Calibration(
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("values")
    var values: List<CalibrationValue>? = null,
    @SerializedName("error")
    var error: String? = null
){
    companion object {
        private val SKIPPED = Calibration("skipped", null, null)
        val skipped: Calibration
            get() = SKIPPED
        private val FAILED = Calibration("fail", null, "Zero calibration range")
        val failed: Calibration
            get() = FAILED
    }

    /**
     * True for both shared instances, since each of them sets a status.
     */
    fun hasStatus() = status!=null
}
