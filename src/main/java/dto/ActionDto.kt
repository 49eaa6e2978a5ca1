/*
 * Gson model of one chat action with its text, type, linked data and analytics string, each null
 * when absent from the JSON.
 */
package dto

import com.google.gson.annotations.SerializedName
import carsharing.anytime.presentation.chat.dto.ActionType

data class ActionDto(
    @field:SerializedName("text")
    val text: String?,
    @field:SerializedName("type")
    val type: ActionType?,
    @field:SerializedName("data")
    val data: MessageDataDto?,
    @field:SerializedName("analytics")
    val analytics: String?
)
