package carsharing.anytime.datasource.response.installments

import com.google.gson.annotations.SerializedName as c_2

/**
 * Nothing here requires the list to be non-empty; handle empty.
 */
data class InstallmentsIntervalsResponse(
    @c_2("paymentStepIntervals") val paymentStepIntervals: List<InstallmentsIntervalDto>
)
