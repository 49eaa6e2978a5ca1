/*
 * Renders a chat as a RecyclerView list, choosing one of seven row layouts per message from its
 * view enum. getItemViewType hands the enum ordinal to RecyclerView, which passes it back to
 * onCreateViewHolder to pick and inflate the matching holder. onBindViewHolder then lets that
 * holder fill its views. Bot rows forward taps to the adapter's message listener, and PDF rows to
 * its document listener.
 */
package carsharing.anytime.presentation.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.ext.loadImage
import carsharing.anytime.ext.loadImageOriginal

/**
 * Both checks use full equality, so a message whose fields change counts as a different item and
 * is replaced rather than updated in place.
 */
class ChatAdapter : ListAdapter<ChatMessage, MessageViewHolder>(object : DiffUtil.ItemCallback<ChatMessage>() {

    override fun areItemsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
        return oldItem == newItem
    }
}) {

    // Optional, and when null, taps on bot rows do nothing. Inner holders read this field on each
    // tap, so a listener set after binding still takes effect.
    var messageClickListener: OnMessageClickListener? = null
    var documentClickListener: OnDocumentClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val context = parent.context

        // viewType is the ordinal from getItemViewType, so it indexes values() directly, and both
        // sides stay consistent because they use the same enum order. Inflating with attachToRoot
        // false applies the parent's layout params and leaves attaching the view to RecyclerView.
        return when (MessageView.values()[viewType]) {
            MessageView.BOT_AVATAR -> BotAvatarViewHolder(
                LayoutInflater.from(context).inflate(R.layout.bot_avatar, parent, false)
            )

            MessageView.BOT -> BotMessageViewHolder(
                LayoutInflater.from(context).inflate(R.layout.bot_message, parent, false)
            )

            MessageView.BOT_REJECT -> BotRejectViewHolder(
                LayoutInflater.from(context).inflate(R.layout.bot_message_reject, parent, false)
            )

            MessageView.USER -> UserMessageViewHolder(
                LayoutInflater.from(context).inflate(R.layout.user_message, parent, false)
            )

            MessageView.USER_IMAGE -> UserImageViewHolder(
                LayoutInflater.from(context).inflate(R.layout.user_image, parent, false)
            )

            MessageView.BOT_IMAGE -> BotImageViewHolder(
                LayoutInflater.from(context).inflate(R.layout.bot_image, parent, false)
            )

            MessageView.BOT_PDF -> BotPdfViewHolder(
                LayoutInflater.from(context).inflate(R.layout.bot_pdf, parent, false)
            )
        }
    }

    override fun getItemViewType(position: Int): Int = getItem(position).view.ordinal

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    interface OnMessageClickListener {
        fun onMessageClick()
    }

    interface OnDocumentClickListener {
        fun onDocumentClick(path: String)
    }

    inner class BotPdfViewHolder(view: View) : MessageViewHolder(view) {
        private val pdfName = view.findViewById<TextView>(ResourceIds.pdfName)
        private val pdfContainer = view

        private fun dispatchDocumentClick(message: ChatMessage, view: View) {
            // A null data path is passed on as an empty string, so the listener always gets a
            // non-null value.
            documentClickListener?.onDocumentClick(message.data.orEmpty())
        }

        override fun bind(message: ChatMessage) {
            pdfName.text = message.text
            // The listener is replaced on each bind because holders are recycled, and the lambda
            // captures the message shown now.
            pdfContainer.setOnClickListener { dispatchDocumentClick(message, it) }
        }
    }

    inner class BotImageViewHolder(view: View) : MessageViewHolder(view) {
        private val imageView = view.findViewById<ImageView>(ResourceIds.botImage)

        private fun dispatchMessageClick(view: View) {
            messageClickListener?.onMessageClick()
        }

        override fun bind(message: ChatMessage) {
            val file = message.file
            // A non-null file takes precedence: a message with both file and data set loads the
            // file and never loads data.
            if(file != null){
                imageView.loadImage(file)
            } else {
                imageView.loadImageOriginal(message.data)
            }
            itemView.setOnClickListener { dispatchMessageClick(it) }
        }
    }

    inner class UserImageViewHolder(view: View) : MessageViewHolder(view) {
        private val imageView = view.findViewById<ImageView>(ResourceIds.userImage)

        /**
         * Unlike the bot image row, this sets no click listener, so taps on user images reach
         * neither listener.
         */
        override fun bind(message: ChatMessage) {
            val file = message.file
            if(file != null){
                imageView.loadImage(file)
            } else {
                imageView.loadImageOriginal(message.data)
            }
        }
    }

    inner class BotAvatarViewHolder(view: View) : MessageViewHolder(view) {
        private fun dispatchMessageClick(view: View) {
            messageClickListener?.onMessageClick()
        }

        override fun bind(message: ChatMessage) {
            // The avatar row shows no message content, so bind only wires its tap.
            itemView.setOnClickListener { dispatchMessageClick(it) }
        }
    }

    inner class BotMessageViewHolder(view: View) : MessageViewHolder(view) {

        private val messageText = view.findViewById<TextView>(ResourceIds.botMessageText)

        private fun dispatchMessageClick(view: View) {
            messageClickListener?.onMessageClick()
        }

        override fun bind(message: ChatMessage) {
            messageText.text = message.text
            itemView.setOnClickListener { dispatchMessageClick(it) }
        }
    }

    // Binds the same way as BotMessageViewHolder but uses the bot_message_reject layout, looking
    // up the same text view id in it.
    inner class BotRejectViewHolder(view: View) : MessageViewHolder(view) {

        private val messageText = view.findViewById<TextView>(ResourceIds.botMessageText)

        private fun dispatchMessageClick(view: View) {
            messageClickListener?.onMessageClick()
        }

        override fun bind(message: ChatMessage) {
            messageText.text = message.text
            itemView.setOnClickListener { dispatchMessageClick(it) }
        }
    }

    inner class UserMessageViewHolder(view: View) : MessageViewHolder(view) {

        private val messageText = view.findViewById<TextView>(ResourceIds.userMessageText)

        override fun bind(message: ChatMessage) {
            messageText.text = message.text
        }
    }
}
