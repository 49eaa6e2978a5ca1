/*
 * Gson model for message data, holding an optional url.
 */
package dto

import com.google.gson.annotations.SerializedName

data class MessageDataDto(
    @field:SerializedName("url")
    val url: String?
)
