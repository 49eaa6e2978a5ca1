package carsharing.anytime.datasource.request

import l8.c_2

/**
 * Holds one non-null promo code; an empty string is not rejected here.
 */
data class PromocodeBody (
    @c_2("code")
    val code: String
)
