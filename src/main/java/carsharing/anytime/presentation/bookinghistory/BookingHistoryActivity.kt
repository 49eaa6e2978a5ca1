/*
 * Shows the user's booking history with the fines grouped under each order, using a view model
 * whose live streams drive the screen. onCreate builds the list, then subscribes observers for
 * view state, messages, errors, orders and fines before asking the view model to load. Orders and
 * fines reach the adapter separately; fines are regrouped into a per-order map on each update.
 * Status taps either open a detail pager over in-progress orders or hand new and assigned orders
 * to the router, and any error response opens a payment dialog offering to add a card.
 */
package carsharing.anytime.presentation.bookinghistory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.datasource.entities.Fine
import carsharing.anytime.datasource.entities.STATUS_ANY
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.datasource.response.ErrorResponse
import carsharing.anytime.ext.showToast as showToastExt
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.presentation.entities.ViewState
import kotlinx.android.synthetic.main.activity_booking_history.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import timber.log.Timber
import viewmodel.BookingHistoryViewModel

class BookingHistoryActivity : BaseActivity(), BookingHistoryAdapter.OrderListener {

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, BookingHistoryActivity::class.java)
        }
    }

    private lateinit var adapter: BookingHistoryAdapter

    /**
     * A getter, so holder is read again on each access rather than stored once.
     */
    private val router get() = holder

    /**
     * Keyed by each fine's order value. It is rebuilt in full on every fine update, and this same
     * map instance is passed to the adapter each time.
     */
    private val finesByOrder: MutableMap<String, MutableList<Fine>> = mutableMapOf()

    /**
     * Holds the most recent order list so that onStatusClick can build the detail list from every
     * loaded order, not just the tapped one.
     */
    private var orders: List<CurrentOrderData> = listOf()

    /**
     * The observers are kept as fields, so each stream has one fixed observer instance for the
     * life of the activity.
     */
    private val finesObserver = Observer<List<Fine>> { showFines(it) }
    private val ordersObserver = Observer<List<CurrentOrderData>> { showOrders(it) }
    private val stateObserver = Observer<ViewState> { applyViewState(it) }
    private val messageObserver = Observer<String> { showToast(it) }
    private val errorObserver = Observer<ErrorResponse> { onErrorResponse(it) }

    private fun showToast(it: String) {
        showToastExt(it)
    }

    private fun showFines(list: List<Fine>) {
        Timber.tag("RESERVE_HISTORY")
            .d("Fine list size = ${list.size}")

        // Clearing first means that a fine missing from a new list does not linger under its old
        // order. For fines A and B on order 1 and fine C on order 2, the result is {1: [A, B], 2:
        // [C]}.
        finesByOrder.clear()
        list.forEach { fine ->
            finesByOrder.getOrPut(fine.order) {
                mutableListOf()
            }.add(fine)
        }
        adapter.updateFines(finesByOrder)
    }

    /**
     * The content of the error is not read, so every error response leads to the same payment
     * dialog.
     */
    private fun onErrorResponse(error: ErrorResponse) {
        showPaymentErrorDialog()
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun onAddCardClicked(view: View) {
        router.addCard(this)
    }

    private fun showOrders(list: List<CurrentOrderData>) {
        Timber.d("Order size = ${list.size}")

        orders = list
        adapter.updateOrders(list)

        // An empty list hides the list view and shows the no-cars text instead.
        if (list.isNotEmpty()) {
            rv_history.visibility = View.VISIBLE
            tv_nocars.visibility = View.GONE
        } else {
            rv_history.visibility = View.GONE
            tv_nocars.visibility = View.VISIBLE
        }
    }

    private fun setupRecyclerView() {
        rv_history.layoutManager =
            LinearLayoutManager(this)

        // This activity is passed to the adapter twice, and it implements OrderListener, so row
        // taps come back to the overrides below.
        adapter = BookingHistoryAdapter(this, this)
        rv_history.adapter = adapter
    }

    private fun showPaymentErrorDialog() {
        val res = resources

        val dialog = ActionAlertDialog()

        dialog.message = res.getString(R.string.payment_error)
        dialog.note = res.getString(R.string.check_bank_card)
        dialog.caption = res.getString(R.string.add_new_card)

        dialog.eighthAction = ActionAlertDialog.Action(
            res.getString(R.string.add_card),
            callback = {
                // Opens the card screen with an empty user profile
                router.addCard(
                    this,
                    0,
                    UserData(
                        "", "", "", "", "", "", "",
                        null, null, null,
                        UserData.Profile("", ""),
                        null, null,
                        listOf(),
                        null
                    )
                )
            })

        dialog.ninthAction = ActionAlertDialog.Action(
            res.getString(R.string.back))

        dialog.showOn(supportFragmentManager)
    }


    private fun applyViewState(state: ViewState?) {
        // FinishState only restores the alpha and leaves the visibility of the progress bar and
        // list as they were. A null state changes nothing.
        when (state) {
            ViewState.NormalState -> {
                pb_history.visibility = View.GONE
                rv_history.visibility = View.VISIBLE
                cl_body.alpha = 1F
            }

            ViewState.LoadingState -> {
                pb_history.visibility = View.VISIBLE
                rv_history.visibility = View.GONE
                cl_body.alpha = 0.5F
            }

            ViewState.FinishState -> {
                cl_body.alpha = 1F
            }
            null -> {}
        }
    }

    override fun onStatusClick(order: CurrentOrderData) {
        when (order.status) {
            STATUS_ANY.DELIVERED,
            STATUS_ANY.IN_RENT,
            STATUS_ANY.EXTENDED,
            STATUS_ANY.CONFLICTED -> {
                // For loaded orders of in-rent, delivered and conflicted status, the detail screen
                // gets the matching subset plus the tapped order's position in it. For example,
                // with [NEW x, IN_RENT y, DELIVERED z], tapping z gives [y, z] and index 1.
                val passiveOrders = orders.filter {
                    it.status in listOf(
                        STATUS_ANY.DELIVERED,
                        STATUS_ANY.IN_RENT,
                        STATUS_ANY.EXTENDED,
                        STATUS_ANY.CONFLICTED
                    )
                }

                router.openOrderDetails(
                    this,
                    passiveOrders,
                    passiveOrders.indexOfFirst {
                        it._id == order._id
                    }
                )
            }

            STATUS_ANY.NEW,
            STATUS_ANY.ASSIGNED -> {
                val pa = router
                pa.handleOrder(this, order)
            }
            else -> {}
        }
    }

    override fun onOrderClick(data: Any) {
        Timber.d("item clicked: $data")
    }

    override fun onFineClick(s: String) {
        // The fine row's string is forwarded unchanged to the view model's caption.
        historyViewModel.updateCaption(s)
    }

    private lateinit var historyViewModel: BookingHistoryViewModel

    override val statusBarType: TypeStatusBar get() {
        return TypeStatusBar.LIGHT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_history)

        analytics.send(analyticsTracker.bookingListScreen())

        // This must run before the observers are attached, because showOrders and showFines use
        // the lateinit adapter and would throw if it were not yet set.
        setupRecyclerView()

        historyViewModel = getViewModel()
        historyViewModel.state().observe(this, stateObserver)
        historyViewModel.message().observe(this, messageObserver)
        historyViewModel.error().observe(this, errorObserver)
        historyViewModel.orders().observe(this, ordersObserver)
        // Loading is requested before the fines observer is attached.
        historyViewModel.load()
        historyViewModel.fines().observe(this, finesObserver)

        // This title view works as a back button.
        tv_delete_card_exist_title.setOnClickListener {
            onBackClicked(it)
        }

        btn_add_card.setOnClickListener {
            onAddCardClicked(it)
        }
    }
}
