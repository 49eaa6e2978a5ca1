/*
 * Result of sending liveness data; success is a nullable Boolean, so a missing value must be
 * handled.
 */
package carsharing.anytime.datasource.response

import com.google.gson.annotations.SerializedName

data class LivenessSendResultResponseDto(
    @SerializedName("success")
    val success: Boolean?
)
