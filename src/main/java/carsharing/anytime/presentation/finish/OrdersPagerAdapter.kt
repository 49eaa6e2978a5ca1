package carsharing.anytime.presentation.finish

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import carsharing.anytime.PushAction
import carsharing.anytime.datasource.entities.STATUS_ANY
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.presentation.delivered.child.DeliveryModelFragment

/**
 * One page per order. Delivered orders and orders still needing car acceptance get
 * DeliveryModelFragment. All others get ActiveOrderFragment.
 */
class OrdersPagerAdapter(
    manager: FragmentManager,
    private var orders: List<CurrentOrderData>,
    private val activeIndex: Int,
    private val pushAction: PushAction?,
    private val pushExtras: Bundle?
) : FragmentStatePagerAdapter(manager) {

    // Whether the push action and extras still have to be passed to the active order fragment.
    private var pendingPush: Boolean = true

    override fun getCount(): Int = orders.size

    override fun getItem(position: Int): Fragment =
        when (orders[position].status) {
            STATUS_ANY.DELIVERED -> DeliveryModelFragment.newInstance(position)

            else -> {
                if (orders[position].isCarAcceptNeeded)
                    DeliveryModelFragment.newInstance(position)
                else
                    if (position == activeIndex && pendingPush) {
                        pendingPush = false
                        ActiveOrderFragment.factory.newInstance(position, pushAction, pushExtras)
                    } else {
                        ActiveOrderFragment.factory.newInstance(position)
                    }
            }
        }

    fun setOrders(newOrders: List<CurrentOrderData>) {
        // A refresh happens only when the count changes, some order's isCarAcceptNeeded flips or an
        // order leaves or enters DELIVERED. Other changes keep the stored list and pages.
        if (orders.size == newOrders.size
            && orders.zip(newOrders).count { (old, updated) -> old.isCarAcceptNeeded != updated.isCarAcceptNeeded
                || (old.status == STATUS_ANY.DELIVERED) != (updated.status == STATUS_ANY.DELIVERED) } <= 0
        ) return
        orders = newOrders
        notifyDataSetChanged()
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes every page be recreated on notifyDataSetChanged, so each page's
        // fragment type follows the new orders.
        return POSITION_NONE
    }
}
