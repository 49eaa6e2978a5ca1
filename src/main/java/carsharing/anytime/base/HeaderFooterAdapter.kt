/*
 * Adapts a list for RecyclerView, with an optional leading header row and, when its flag is on, a
 * trailing footer row, shifting every item's adapter position by the header count. getItemViewType
 * decides each row's kind, onCreateViewHolder builds the matching holder from the subclass's view
 * factories, and onBindViewHolder maps adapter positions back to list indices before calling
 * bindItem. Item clicks report list indices, not adapter positions.
 */
package carsharing.anytime.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class HeaderFooterAdapter<T>(private val items: List<T>, private val listener: ItemClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val footerCount: Int
        get() = if (hasFooter) 1 else 0
    private val headerCount: Int
        get() = if (hasHeader) 1 else 0

    private var hasHeader = false
    private var hasFooter = false

    override fun getItemCount(): Int {
        return items.size + headerCount + footerCount
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The header check comes first, so with both flags on and an empty list the header
            // takes position 0 and the footer position 1.
            hasHeader && position == 0 -> HEADER_TYPE
            hasFooter && position == itemCount - 1 -> FOOTER_TYPE
            else -> ITEM_TYPE
        }
    }

    protected open fun createItemViewHolder(context: Context, viewType: Int): RecyclerView.ViewHolder {
        // The holder copies hasHeader now, so setHasHeader affects only holders created
        // afterwards; set it before the list is first laid out.
        return ItemViewHolder(createItemView(context, viewType), listener, hasHeader)
    }

    abstract fun createItemView(context: Context, viewType: Int): View

    protected fun getListener(): ItemClickListener? = listener

    /**
     * This changes the item count and every position mapping, yet no change is notified here.
     */
    fun setHasHeader(hasHeader: Boolean) {
        this.hasHeader = hasHeader
    }

    abstract fun createHeaderView(context: Context): View?

    open fun createFooterView(context: Context): View? {
        return null
    }

    abstract fun bindItem(view: View, data: T, position: Int)

    protected open fun bindFooter(view: View, position: Int) {
        // empty
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With a header, adapter position 1 maps to list index 0, and the header's position 0 maps
        // to -1, which binds nothing.
        val itemPosition = position - headerCount

        if (itemPosition >= 0 && items.size > itemPosition) {
            bindItem(holder.itemView, items[itemPosition], itemPosition)
        } else if (items.size == itemPosition && hasFooter) {
            bindFooter(holder.itemView, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context

        return when (viewType) {
            HEADER_TYPE -> HeaderViewHolder(createHeaderView(context))
            FOOTER_TYPE -> FooterViewHolder(createFooterView(context))
            else -> createItemViewHolder(context, viewType)
        }
    }

    class ItemViewHolder(itemView: View, listener: ItemClickListener?, hasHeader:Boolean) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // With a header, adapter position 3 reports item 2; an unbound holder's -1 gives a
                // negative value and is dropped.
                val position = adapterPosition - if (hasHeader) 1 else 0

                if (position >= 0) {
                    listener?.onItemClick(position)
                }
            }
        }
    }

    /**
     * createHeaderView must return a view whenever a header is enabled, because a null fails here
     * with a NullPointerException.
     */
    class HeaderViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    class FooterViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    companion object {
        /**
         * getItemViewType returns only these three values, so createItemView sees ITEM_TYPE unless
         * a subclass overrides getItemViewType.
         */
        private const val ITEM_TYPE = 100
        private const val HEADER_TYPE = 200
        private const val FOOTER_TYPE = 300
    }
}
