package dto

import carsharing.anytime.presentation.chat.dto.ActionType

/**
 * Fields are nullable, so any of them may come back null.
 */
data class ActionDto(
    @field:l8.c_2("text")
    val text: String?,
    @field:l8.c_2("type")
    val type: ActionType?,
    @field:l8.c_2("data")
    val data: MessageDataDto?,
    @field:l8.c_2("analytics")
    val analytics: String?
)
