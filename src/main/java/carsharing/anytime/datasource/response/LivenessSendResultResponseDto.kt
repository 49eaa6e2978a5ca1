package carsharing.anytime.datasource.response

import com.google.gson.annotations.SerializedName as c_2

/**
 * success is nullable, so callers must treat null apart from false.
 */
data class LivenessSendResultResponseDto(
    @c_2("success")
    val success: Boolean?
)
