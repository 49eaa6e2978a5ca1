package carsharing.anytime.datasource.response.installments

import com.google.gson.annotations.SerializedName as c_2

/**
 * daysInterval is an Int day count; no field has a default.
 */
data class InstallmentsIntervalDto(
    @c_2("daysInterval") val daysInterval: Int,
    @c_2("title") val title: String,
    @c_2("priceTitle") val priceTitle: String
)
