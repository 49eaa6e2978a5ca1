package carsharing.anytime.presentation.chat

import com.google.gson.annotations.SerializedName as Label

enum class MessageView {
    @Label("1")
    USER,

    @Label("2")
    BOT,

    @Label("3")
    BOT_AVATAR,

    @Label("4")
    BOT_IMAGE,

    @Label("5")
    BOT_PDF,

    @Label("6")
    USER_IMAGE,

    @Label("7")
    BOT_REJECT
}
