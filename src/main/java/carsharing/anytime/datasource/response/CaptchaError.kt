/*
 * Gson model of a captcha error: message, numeric status and code, plus optional meta.
 */
package carsharing.anytime.datasource.response

import com.google.gson.annotations.SerializedName

data class CaptchaError(
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("code")
    val code: Int,
    @SerializedName("meta")
    val meta: CaptchaErrorPayload? = null
) {

    /**
     * Meta payload holding a count of remaining seconds as a Long.
     */
    data class CaptchaErrorPayload(
        @SerializedName("remainingSeconds")
        val remainingSeconds: Long
    )
}
