/*
 * Order documents: nullable osago and transferAcceptance strings, each read from its same-named
 * JSON key.
 */
package carsharing.anytime.datasource.response

import com.google.gson.annotations.SerializedName

data class OrderDocumentsResponse(
    @SerializedName("osago")
    val osago: String?,
    @SerializedName("transferAcceptance")
    val transferAcceptance: String?
)
