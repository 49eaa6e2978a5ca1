/*
 * Gson reads the JSON list under paymentStepIntervals into InstallmentsIntervalDto entries, in the
 * order they arrive.
 */
package carsharing.anytime.datasource.response.installments

import com.google.gson.annotations.SerializedName

data class InstallmentsIntervalsResponse(
    @SerializedName("paymentStepIntervals") val paymentStepIntervals: List<InstallmentsIntervalDto>
)
