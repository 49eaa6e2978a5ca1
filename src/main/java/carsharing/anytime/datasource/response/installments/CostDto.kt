/*
 * Maps a JSON cost object whose amount and currency are both strings.
 */
package carsharing.anytime.datasource.response.installments

import com.google.gson.annotations.SerializedName

data class CostDto(
    @SerializedName("amount") val amount: String,
    @SerializedName("currency") val currency: String
)
