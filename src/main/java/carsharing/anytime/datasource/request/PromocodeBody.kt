package carsharing.anytime.datasource.request

import com.google.gson.annotations.SerializedName as c_2

/**
 * Holds one non-null promo code; an empty string is not rejected here.
 */
data class PromocodeBody (
    @c_2("code")
    val code: String
)
