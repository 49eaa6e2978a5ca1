/*
 * Renders SpaceUiData as an empty Space view whose width and height are both set to the item's
 * size each time it is bound.
 */
package ru.belnolor.core.adapter.delegates

import android.view.ViewGroup
import android.view.View
import android.widget.Space
import androidx.recyclerview.widget.RecyclerView
import ru.belnolor.core.adapter.AdapterDelegate
import ru.belnolor.core.adapter.BaseViewHolder
import ru.belnolor.core.adapter.UiData
import ru.belnolor.core.adapter.data.SpaceUiData

class SpaceViewDelegate : AdapterDelegate {

    override fun isValidType(uiData: UiData) = uiData is SpaceUiData

    override fun onCreateViewHolder(parent: ViewGroup) = ViewHolder(parent)

    inner class ViewHolder(parent: ViewGroup) : BaseViewHolder(Space(parent.context)) {

        override val containerView: View? = itemView

        override fun bind(data: UiData) {
            val (size) = data as SpaceUiData
            // Holders are recycled across items of different sizes, so fresh params are set on
            // every bind, with size in pixels used for both dimensions.
            itemView.layoutParams = RecyclerView.LayoutParams(size, size)
            itemView.requestLayout()
        }
    }
}
