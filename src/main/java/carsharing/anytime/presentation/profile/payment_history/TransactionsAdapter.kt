/*
 * Binds `Transactions` entries to payment-history rows for a `RecyclerView`. `setItems` replaces
 * the whole list and redraws everything. Each bind writes the title, a click handler, the amount
 * and its color, the formatted date, and the ruble sign. Negative amounts get one of two colors
 * depending on a keyword in the title; zero and positive amounts get the replenish color. Taps are
 * passed to the `OnTransactionClickListener` from the constructor.
 */
package carsharing.anytime.presentation.profile.payment_history

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.datasource.entities.Transactions

import org.joda.time.format.DateTimeFormat

class TransactionsAdapter(
    private val context: Context,
    private val clickListener: OnTransactionClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until the first `setItems`.
     */
    private var items = ArrayList<Transactions>()

    fun setItems(items: ArrayList<Transactions>) {
        // Keeps the caller's list object; later changes to it appear only after the next notify.
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // There is a single view type, and rows are inflated with the constructor's context.
        return TransactionViewHolder(
            LayoutInflater
                .from(context)
                .inflate(R.layout.item_payment_history, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(ResourceIds.transactionTitle).text = items[position].title
        // The lambda captures the bind position and reads the item at that position in the current
        // list when clicked.
        holder.itemView.setOnClickListener {
            clickListener.onTransactionClick(
                items[position]
            )
        }

        // value is a string. Non-numeric text gives null here, and then neither
        // the value text nor its colors are written below, so a recycled row keeps what it showed
        // before.
        val money = try {
            // For example "-150.00" parses to -150.0 and takes the negative branch, while "200"
            // gives 200.0 and takes the other branch.
            items[position].value.toDouble()
        } catch (e: NumberFormatException) {
            null
        }
        if (money != null) {
            // The test is strict, so "0" is colored as a replenishment.
            if (money < 0) {
                // The original string is shown, not the parsed number, so "-150.00" appears
                // unchanged.
                holder.itemView.findViewById<TextView>(ResourceIds.transactionValue).text =
                    items[position].value
                // A case-insensitive match on this word in the title colors both the amount and
                // the currency with `moneyReturnColor`; other negatives use `paymentColor`.
                if (items[position].title.contains("возврат", ignoreCase = true)) {
                    holder.itemView.findViewById<TextView>(ResourceIds.transactionValue).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.moneyReturnColor
                        )
                    )
                    holder.itemView.findViewById<TextView>(ResourceIds.transactionCurrency).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.moneyReturnColor
                        )
                    )
                } else {
                    holder.itemView.findViewById<TextView>(ResourceIds.transactionValue).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.paymentColor
                        )
                    )
                    holder.itemView.findViewById<TextView>(ResourceIds.transactionCurrency).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.paymentColor
                        )
                    )
                }
            } else {
                holder.itemView.findViewById<TextView>(ResourceIds.transactionValue).text =
                    items[position].value
                holder.itemView.findViewById<TextView>(ResourceIds.transactionValue).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.replenishColor
                    )
                )
                holder.itemView.findViewById<TextView>(ResourceIds.transactionCurrency).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.replenishColor
                    )
                )
            }
        }

        // Both formatters are rebuilt on every bind. `MMM` prints a short month name using the
        // formatter's default locale.
        val formatter = DateTimeFormat.forPattern("yyyy-MM-dd")
        val newFormatter = DateTimeFormat.forPattern("dd MMM yyyy")
        if (items[position].date != null) {
            // Only the first ten characters are parsed, so the date must start with a
            // year-month-day prefix. A string shorter than ten characters makes `substring` throw.
            val newDate = formatter.parseDateTime(items[position].date!!.substring(0, 10))

            holder.itemView.findViewById<TextView>(ResourceIds.transactionDate).text = newFormatter.print(newDate)
        } else {
            // The literal text "null" is shown when the item has no date.
            holder.itemView.findViewById<TextView>(ResourceIds.transactionDate).text = "null"
        }

        // The currency text is reset on every bind, but its color changes only when the amount
        // parses.
        holder.itemView.findViewById<TextView>(ResourceIds.transactionCurrency).text = context.getString(R.string.ruble)
    }

    /**
     * Holds no view references; every bind looks up child views with `findViewById`.
     */
    class TransactionViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Implemented by `PaymentHistoryFragment`, which opens the transaction's document or shows a
     * toast.
     */
    interface OnTransactionClickListener {
        fun onTransactionClick(transactions: Transactions)
    }
}
