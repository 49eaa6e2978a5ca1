/*
 * Gson model of one chat message with optional text, linked data and a type drawn from the same
 * ActionType enum that actions use.
 */
package dto

import com.google.gson.annotations.SerializedName
import carsharing.anytime.presentation.chat.dto.ActionType

data class MessageDto(
    @field:SerializedName("text")
    val text: String?,
    @field:SerializedName("type")
    val type: ActionType?,
    @field:SerializedName("data")
    val data: MessageDataDto?
)
