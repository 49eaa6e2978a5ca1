/*
 * Base holder whose bind does nothing; subclasses override it to render messages.
 */
package carsharing.anytime.presentation.chat

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class MessageViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    open fun bind(message: ChatMessage) {}
}
