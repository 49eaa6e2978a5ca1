/*
 * Shows a list of payment line items in a RecyclerView. Each row is inflated from
 * payment_details_item_view, and the view holder fills in a title, a subtitle and the subtitle's
 * text colour from one PaymentItem. The adapter holds the list itself, and setItems replaces it in
 * one step and redraws every row.
 */
package carsharing.anytime.presentation.booking.payment

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.datasource.entities.PaymentDetails

class PaymentItemsAdapter(
    private var items: List<PaymentDetails.PaymentItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.payment_details_item_view, parent, false)
        // The cast requires the layout's root view to be a ConstraintLayout; any other root type
        // throws ClassCastException here.
        return PaymentItemViewHolder(view as ConstraintLayout)
    }

    override fun getItemCount() = items.size

    /**
     * The cast holds because onCreateViewHolder only ever creates PaymentItemViewHolder, whatever
     * the viewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PaymentItemViewHolder).bind(items[position])
    }

    fun setItems(items: List<PaymentDetails.PaymentItem>) {
        this.items = items
        // No diff is computed, so every visible row is rebound after a swap.
        notifyDataSetChanged()
    }

    class PaymentItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: PaymentDetails.PaymentItem) {
            // A null title or subtitle is shown as empty text rather than the string "null".
            itemView.findViewById<TextView>(ResourceIds.paymentItemTitle).text = item.title ?: ""
            itemView.findViewById<TextView>(ResourceIds.paymentItemSubtitle).text = item.subtitle ?: ""
            // Color.parseColor throws IllegalArgumentException when item.color is not a colour
            // string it recognises.
            itemView.findViewById<TextView>(ResourceIds.paymentItemSubtitle).setTextColor(Color.parseColor(item.color))
        }
    }
}
