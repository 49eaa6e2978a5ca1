/*
 * Wraps a CaptchaError read from the JSON key "error".
 */
package carsharing.anytime.datasource.response

import com.google.gson.annotations.SerializedName

data class CaptchaErrorResponse(
    @SerializedName("error")
    val error: CaptchaError
)
