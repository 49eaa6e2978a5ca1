package dto

import carsharing.anytime.presentation.chat.dto.ActionType

/**
 * Like ActionDto but without analytics; every field may be null.
 */
data class MessageDto(
    @field:l8.c_2("text")
    val text: String?,
    @field:l8.c_2("type")
    val type: ActionType?,
    @field:l8.c_2("data")
    val data: MessageDataDto?
)
