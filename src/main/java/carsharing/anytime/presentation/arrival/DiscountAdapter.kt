/*
 * Shows a list of string pairs in a RecyclerView, one discount_item_view row per pair, with the
 * first element as title and the second as value. setItems replaces the whole list and redraws
 * every row.
 */
package carsharing.anytime.presentation.arrival

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds

class DiscountAdapter(private var items: List<Pair<String, String>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * notifyDataSetChanged rebinds all rows without diffing, even when only one pair changes.
     */
    fun setItems(items: List<Pair<String, String>>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The cast holds because onCreateViewHolder only creates DiscountViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DiscountViewHolder).bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.discount_item_view, parent, false) as ConstraintLayout
        return DiscountViewHolder(root)
    }

    class DiscountViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        /**
         * Looks up both TextViews on every bind rather than caching them.
         */
        fun bind(item: Pair<String, String>) {
            itemView.findViewById<TextView>(ResourceIds.discountTitleId).text = item.first
            itemView.findViewById<TextView>(ResourceIds.discountValueId).text = item.second
        }
    }

}
