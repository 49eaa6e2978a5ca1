/*
 * Wraps one promo code, which Gson writes under the JSON name code.
 */
package carsharing.anytime.datasource.request

import com.google.gson.annotations.SerializedName

data class PromocodeBody (
    @SerializedName("code")
    val code: String
)
