package carsharing.anytime.datasource.response

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both document fields are nullable, so either may be null.
 */
data class OrderDocumentsResponse(
    @c_2("osago")
    val osago: String?,
    @c_2("transferAcceptance")
    val transferAcceptance: String?
)
