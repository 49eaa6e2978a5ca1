package dto

import carsharing.anytime.presentation.chat.dto.ChatRecordType

/**
 * Only required is non-nullable; every other field may be null.
 */
data class ChatRecordResponse(
    @field:l8.c_2("status")
    val status: String?,
    @field:l8.c_2("messages")
    val messages: List<MessageDto>?,
    @field:l8.c_2("actions")
    val actions: List<ActionDto>?,
    @field:l8.c_2("type")
    val type: ChatRecordType?,
    @field:l8.c_2("required")
    val required: Boolean
)
