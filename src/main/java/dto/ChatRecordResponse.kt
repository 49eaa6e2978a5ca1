/*
 * Gson model of a chat record response bundling status, messages, actions and record type;
 * required is a non-null Boolean that stays false when Gson finds no such key.
 */
package dto

import com.google.gson.annotations.SerializedName
import carsharing.anytime.presentation.chat.dto.ChatRecordType

data class ChatRecordResponse(
    @field:SerializedName("status")
    val status: String?,
    @field:SerializedName("messages")
    val messages: List<MessageDto>?,
    @field:SerializedName("actions")
    val actions: List<ActionDto>?,
    @field:SerializedName("type")
    val type: ChatRecordType?,
    @field:SerializedName("required")
    val required: Boolean
)
