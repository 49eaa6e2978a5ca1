/*
 * Message view kinds; Gson maps the JSON strings "1" to "7" onto these constants in declared
 * order.
 */
package carsharing.anytime.presentation.chat

import com.google.gson.annotations.SerializedName

enum class MessageView {
    @SerializedName("1")
    USER,

    @SerializedName("2")
    BOT,

    @SerializedName("3")
    BOT_AVATAR,

    @SerializedName("4")
    BOT_IMAGE,

    @SerializedName("5")
    BOT_PDF,

    @SerializedName("6")
    USER_IMAGE,

    @SerializedName("7")
    BOT_REJECT
}
