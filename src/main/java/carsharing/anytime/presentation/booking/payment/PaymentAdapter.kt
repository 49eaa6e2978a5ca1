/*
 * A RecyclerView adapter that lists payment items. setItems replaces the list and redraws every
 * row. When a row has a card type, its title is either the corporate-limit string (company type)
 * or four bullets followed by part of the title, and its icon is chosen by card type. A row
 * without a card type shows its raw title and a balance icon. Every row takes its subtitle text
 * and color from the item.
 */
package carsharing.anytime.presentation.booking.payment

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.datasource.entities.PaymentDetails

/**
 * Declared with the RecyclerView.ViewHolder alias as its type parameter. onBindViewHolder casts
 * back to PaymentViewHolder, which holds because onCreateViewHolder creates no other type.
 */
class PaymentAdapter(private var items: List<PaymentDetails.PaymentItem>) :
        RecyclerView.Adapter<RecyclyvewPayment>() {

    override fun getItemCount() = items.size

    fun setItems(items: List<PaymentDetails.PaymentItem>) {
        this.items = items
        // Rebinds every row, because no diff is computed between the old and new lists.
        notifyDataSetChanged()
    }
    override fun onBindViewHolder(holder: RecyclyvewPayment, position: Int) {
        (holder as PaymentAdapter.PaymentViewHolder).bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            PaymentViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.bill_item_view, parent, false) as ConstraintLayout)



    class PaymentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: PaymentDetails.PaymentItem) {
            item.creditCardType?.let {
                // For a non-company card, characters 4 to 7 of the title are shown. For example,
                // "1234567890123456" becomes "•••• 5678". The title must be at least 8 characters
                // long for substring(4, 8).
                itemView.findViewById<TextView>(ResourceIds.paymentTitle).text = when(it) {
                    PaymentDetails.CardType.COMPANY.value -> itemView.context.resources.getString(R.string.corp_limit)
                    else -> "\u2022\u2022\u2022\u2022 ${item.title?.substring(4, 8)}"
                }
                itemView.findViewById<ImageView>(ResourceIds.paymentIcon).setImageResource(
                        when (it) {
                            PaymentDetails.CardType.VISA.value-> R.drawable.visa
                            PaymentDetails.CardType.MASTERCARD.value -> R.drawable.mastercard
                            PaymentDetails.CardType.MIR.value-> R.drawable.mir
                            PaymentDetails.CardType.COMPANY.value-> R.drawable.black_square_with_city
                            else -> R.drawable.debit
                        }
                )
            } ?: run {
                itemView.findViewById<TextView>(ResourceIds.paymentTitle).text = item.title ?: ""
                itemView.findViewById<ImageView>(ResourceIds.paymentIcon).setImageResource(R.drawable.ic_anytime_prime_balance)
            }

            itemView.findViewById<TextView>(ResourceIds.paymentSubtitle).text = item.subtitle
            // item.color must be a string that Color.parseColor accepts, such as "#RRGGBB".
            // Otherwise parseColor throws.
            itemView.findViewById<TextView>(ResourceIds.paymentSubtitle).setTextColor(Color.parseColor(item.color))
        }
    }
}

/**
 * Plain alias of RecyclerView.ViewHolder, used as the adapter's holder type.
 */
typealias RecyclyvewPayment = RecyclerView.ViewHolder
