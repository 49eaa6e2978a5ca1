/*
 * Chat list entry holding a view kind, optional text and data, and a file.
 */
package carsharing.anytime.presentation.chat

import java.io.File

data class ChatMessage(
    var view: MessageView,
    var text: String? = null,
    var data: String? = null,
    val file: File? = null
) {
    override fun toString(): String = "Message(view=$view, text=$text, data=$data, file=$file)"
}
