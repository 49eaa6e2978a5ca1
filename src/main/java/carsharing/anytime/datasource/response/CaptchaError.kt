package carsharing.anytime.datasource.response

import com.google.gson.annotations.SerializedName as c_2

/**
 * The meta field is optional and defaults to null when not supplied.
 */
data class CaptchaError(
    @c_2("message")
    val message: String,
    @c_2("status")
    val status: Int,
    @c_2("code")
    val code: Int,
    @c_2("meta")
    val meta: CaptchaErrorPayload? = null
) {

    data class CaptchaErrorPayload(
        @c_2("remainingSeconds")
        val remainingSeconds: Long
    )
}
