package carsharing.anytime.datasource.response

import com.google.gson.annotations.SerializedName as c_2

/**
 * Wraps a CaptchaError under the "error" key of the response body.
 */
data class CaptchaErrorResponse(
    @c_2("error")
    val error: CaptchaError
)
