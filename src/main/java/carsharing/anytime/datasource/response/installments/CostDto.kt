package carsharing.anytime.datasource.response.installments

import com.google.gson.annotations.SerializedName as c_2

/**
 * Amount is kept as a String; convert it before doing arithmetic.
 */
data class CostDto(
    @c_2("amount") val amount: String,
    @c_2("currency") val currency: String
)
