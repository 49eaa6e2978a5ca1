/*
 * Shows a user's booking history as a RecyclerView list, one row per order, with car name, price,
 * dates, day count, car thumbnail and a status button. When an order has fines, the row also shows
 * a nested list of them. The host supplies data through updateOrders and updateFines. Both calls
 * only replace a field and rebind every row, and fines are looked up by order id during binding,
 * so the two calls may come in either order. SimpleOrderViewHolder does all the binding, and every
 * click (row, status button, fine pay button) is passed to the OrderListener given by the host.
 */
package carsharing.anytime.presentation.bookinghistory

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.datasource.entities.Fine
import carsharing.anytime.datasource.entities.STATUS_ANY
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.ext.loadImage

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class BookingHistoryAdapter(
    private val context: Context,
    private val listener: OrderListener
) : RecyclerView.Adapter<BookingHistoryAdapter.BookingViewHolder>() {

    /**
     * Replaced as a whole by updateOrders; adapter positions index straight into this list.
     */
    private var orders = listOf<CurrentOrderData>()
    /**
     * Fines per order, keyed by the order's _id; an order that is missing from the map shows no
     * fine list.
     */
    private var fines = mapOf<String, List<Fine>>()

    /**
     * Binds one order row. Holders are recycled, so every branch below sets visibility, text and
     * enabled state explicitly; this keeps values from a previously bound order off the screen.
     */
    open inner class SimpleOrderViewHolder(view: View) : BookingViewHolder(view) {
        override fun bind(order: CurrentOrderData) {
            itemView.findViewById<TextView>(ResourceIds.carNameTextView).text = order.car.manufacturer.name
            // Only the order owner sees the cost; invited riders see the by-invite string instead.
            itemView.findViewById<TextView>(ResourceIds.priceTextView).text =
                if (order.isOrderOwner) "${order.cost.amount} ₽"
                else itemView.context.resources.getString(R.string.by_invite)
            // Parses the schedule timestamps, which must follow this pattern; the trailing Z is
            // matched as a literal character, not read as an offset.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
            dateFormat.timeZone = TimeZone.getTimeZone("ISO")

            val dateFormat2 = SimpleDateFormat("dd MMM.yyyy")

            val start = Calendar.getInstance()
            // A string that does not match the pattern makes parse throw, and the exception
            // propagates out of bind.
            start.time = dateFormat.parse(order.schedule.start)

            itemView.findViewById<TextView>(ResourceIds.startDateTextView).text = dateFormat2.format(start.time)
            val end = Calendar.getInstance()
            end.time = dateFormat.parse(order.schedule.end)

            itemView.findViewById<TextView>(ResourceIds.endDateTextView).text = dateFormat2.format(end.time)

            // Whole days between start and end; the conversion truncates, so 36 hours gives 1 and
            // anything under 24 hours gives 0.
            val dif = end.time.time - start.time.time
            val dif2 = TimeUnit.DAYS.convert(dif, TimeUnit.MILLISECONDS).toInt()
            // For example, 21 days shows "21 День", 3 shows "3 Дня" and 12 shows "12 Дней".
            itemView.findViewById<TextView>(ResourceIds.daysTextView).text = "$dif2 ${dayWord(dif2)}"

            itemView.findViewById<TextView>(ResourceIds.durationTextView).text = "16 часов 36 минут"
            itemView.findViewById<TextView>(ResourceIds.mileageTextView).text = "1800 км"
            loadImage(
                itemView.findViewById<ImageView>(ResourceIds.carImageView),
                order.car.manufacturer.image.thumbnail.url,
                R.drawable.car_placeholder
            )

            // The row click passes the whole order object, even though the listener parameter is
            // named as an id.
            itemView.setOnClickListener {
                listener.onOrderClick(order)
            }

            // Finished and cancelled orders get the inactive colour, the inactive background and a
            // disabled button. The in-rent group and the new/assigned group get the active look
            // and an enabled button. Any other status hides the status layout.
            if (order.status == STATUS_ANY.FINISHED) {
                itemView.findViewById<ConstraintLayout>(ResourceIds.statusLayout).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ResourceIds.statusButton).text = context.getString(R.string.rent_finished)
                itemView.findViewById<TextView>(ResourceIds.statusButton).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.inactiveOrderTextColor
                    )
                )
                itemView.findViewById<TextView>(ResourceIds.statusButton).background = ContextCompat.getDrawable(
                    context,
                    R.drawable.booking_status_button_inactive_background
                )
                // A disabled view does not perform clicks, so the listener set below fires only in
                // the enabled branches.
                itemView.findViewById<TextView>(ResourceIds.statusButton).isEnabled = false
            } else if (order.status in arrayOf(
                    STATUS_ANY.CANCELED,
                    STATUS_ANY.CANCELED_BY_CLIENT
                )
            ) {
                itemView.findViewById<ConstraintLayout>(ResourceIds.statusLayout).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ResourceIds.statusButton).text = context.getString(R.string.rent_cancelled)
                itemView.findViewById<TextView>(ResourceIds.statusButton).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.inactiveOrderTextColor
                    )
                )
                itemView.findViewById<TextView>(ResourceIds.statusButton).background = ContextCompat.getDrawable(
                    context,
                    R.drawable.booking_status_button_inactive_background
                )
                itemView.findViewById<TextView>(ResourceIds.statusButton).isEnabled = false
            } else if (order.status in arrayOf(
                    STATUS_ANY.DELIVERED,
                    STATUS_ANY.IN_RENT,
                    STATUS_ANY.EXTENDED,
                    STATUS_ANY.CONFLICTED
                )
            ) {
                itemView.findViewById<ConstraintLayout>(ResourceIds.statusLayout).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ResourceIds.statusButton).text = context.getString(R.string.goto_rent)
                itemView.findViewById<TextView>(ResourceIds.statusButton).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.activeOrderTextColor
                    )
                )
                itemView.findViewById<TextView>(ResourceIds.statusButton).background =
                    ContextCompat.getDrawable(context, R.drawable.booking_status_button_background)
                itemView.findViewById<TextView>(ResourceIds.statusButton).isEnabled = true
            } else if (order.status in arrayOf(STATUS_ANY.NEW, STATUS_ANY.ASSIGNED)) {
                itemView.findViewById<ConstraintLayout>(ResourceIds.statusLayout).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ResourceIds.statusButton).text = context.getString(R.string.goto_rent)
                itemView.findViewById<TextView>(ResourceIds.statusButton).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.activeOrderTextColor
                    )
                )
                itemView.findViewById<TextView>(ResourceIds.statusButton).background =
                    ContextCompat.getDrawable(context, R.drawable.booking_status_button_background)
                itemView.findViewById<TextView>(ResourceIds.statusButton).isEnabled = true
            } else {
                itemView.findViewById<ConstraintLayout>(ResourceIds.statusLayout).visibility = View.GONE
            }

            // Set on every bind, so a recycled holder never keeps the previous order's callback.
            itemView.findViewById<TextView>(ResourceIds.statusButton).setOnClickListener {
                listener.onStatusClick(order)
            }

            val orderFines = fines[order._id]

            // A null entry and an empty list are treated alike: both hide the fine list.
            if (orderFines != null && orderFines.isNotEmpty()) {
                itemView.findViewById<NonScrollListView>(ResourceIds.finesListView).visibility = View.VISIBLE
                // A new FineAdapter is built on each bind; its pay click passes the fine's _id to
                // onFineClick.
                val adapter = FineAdapter(context, orderFines) { listener.onFineClick(it) }
                itemView.findViewById<NonScrollListView>(ResourceIds.finesListView).adapter = adapter
                adapter.notifyDataSetChanged()
            } else {
                itemView.findViewById<NonScrollListView>(ResourceIds.finesListView).visibility = View.GONE
            }
        }
    }

    /**
     * Adapter for one order's fines, created per row by SimpleOrderViewHolder; the list is fixed
     * at construction, and each item shows the fine comment and a pay button with the fine amount.
     */
    class FineAdapter(private val context: Context, private val fines: List<Fine>, private val onPayClick: (String) -> Unit) : RecyclerView.Adapter<FineAdapter.FineViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FineViewHolder {
            return FineViewHolder(LayoutInflater.from(context).inflate(R.layout.fine_item_layout, parent, false), onPayClick)
        }

        override fun onBindViewHolder(holder: FineViewHolder, position: Int) {
            holder.bind(fines[position])
        }

        override fun getItemCount() = fines.size

        class FineViewHolder(itemView: View, private val onPayClick: (String) -> Unit) : RecyclerView.ViewHolder(itemView) {
            fun bind(fine: Fine) {
                itemView.findViewById<TextView>(R.id.fineDescriptionTextView).text = fine.comment
                itemView.findViewById<TextView>(R.id.payFineTextView).text = "Оплатить ${fine.moneyAmount} РУБ."
                itemView.findViewById<TextView>(R.id.payFineTextView).setOnClickListener {
                    onPayClick.invoke(fine._id)
                }
            }
        }
    }

    /**
     * Every position reports type 0, so onCreateViewHolder always builds a SimpleOrderViewHolder
     * from item_reserve_history.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingViewHolder {
        return when (viewType) {
            0 -> SimpleOrderViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_reserve_history, parent, false)
            )

            else -> SimpleOrderViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_reserve_history, parent, false)
            )
        }
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun onBindViewHolder(holderOrder: BookingViewHolder, position: Int) {
        // Hands off to the holder's bind; the base BookingViewHolder's bind does nothing.
        holderOrder.bind(orders[position])
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    /**
     * Rebinds all rows; no per-item difference is computed.
     */
    fun updateOrders(orders: List<CurrentOrderData>) {
        this.orders = orders
        notifyDataSetChanged()
    }

    /**
     * Also rebinds every row, because bind reads fines from this map.
     */
    fun updateFines(fines: Map<String, List<Fine>>) {
        this.fines = fines
        notifyDataSetChanged()
    }

    /**
     * Picks the Russian plural form for a day count. Numbers ending in 11 to 14 take "Дней" (e.g.
     * 112). Otherwise the last digit decides: 1 gives "День" (21), 2 to 4 give "Дня" (23), and
     * anything else gives "Дней" (25, 30).
     */
    private fun dayWord(num: Int): String {
        var result = "Дней"

        if (num % 100 in 11..14) {
            return result
        }

        result = when(num % 10) {
            1 -> "День"
            in 2..4 -> "Дня"
            else -> "Дней"
        }

        return result
    }

    /**
     * Base holder whose bind is a no-op; subclasses override it.
     */
    open class BookingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bind(order: CurrentOrderData) {}
    }

    /**
     * Callbacks the host screen implements: status button clicks, row clicks (which receive the
     * order object) and fine pay clicks (which receive the fine id).
     */
    interface OrderListener {
        fun onStatusClick(orderId: CurrentOrderData)
        fun onOrderClick(orderId: Any)
        fun onFineClick(fineId: String)
    }
}
