/*
 * Maps one JSON payment interval: its length as a whole number of days, plus a title and a price
 * title.
 */
package carsharing.anytime.datasource.response.installments

import com.google.gson.annotations.SerializedName

data class InstallmentsIntervalDto(
    @SerializedName("daysInterval") val daysInterval: Int,
    @SerializedName("title") val title: String,
    @SerializedName("priceTitle") val priceTitle: String
)
