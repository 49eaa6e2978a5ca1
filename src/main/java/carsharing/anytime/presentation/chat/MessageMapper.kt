/*
 * Converts server message DTOs into bot-side ChatMessage items, choosing the view by the DTO's
 * type: text, image, URL (the PDF view) and reject. Image and URL carry the attachment url, empty
 * when missing, and other types map to null.
 */
package carsharing.anytime.presentation.chat

import carsharing.anytime.presentation.chat.dto.ActionType

import dto.MessageDto

object MessageMapper {

    fun toMessage(item: MessageDto): ChatMessage? {
        return when (item.type) {
            ActionType.TEXT -> ChatMessage(
                view = MessageView.BOT,
                text = item.text,
                data = ""
            )

            ActionType.IMAGE -> ChatMessage(
                view = MessageView.BOT_IMAGE,
                text = item.text,
                data = item.data?.url ?: ""
            )

            ActionType.URL -> ChatMessage(
                view = MessageView.BOT_PDF,
                text = item.text,
                data = item.data?.url ?: ""
            )

            ActionType.REJECT -> ChatMessage(
                view = MessageView.BOT_REJECT,
                text = item.text,
                data = ""
            )
            else -> null
        }
    }

    /**
     * Keeps one entry per DTO, in order and nulls included, so output size matches input.
     */
    fun toMessages(list: List<MessageDto>): List<ChatMessage?> {
        return mutableListOf<ChatMessage?>().apply {
            list.forEach { add(toMessage(it)) }
        }
    }
}
