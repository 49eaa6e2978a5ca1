/*
 * Shows the status of a booked rental. The order from the launching intent is put into the shared
 * profile view model, and an observer on that live data fills in the dates, duration, drop-off
 * address, plate and car image. When the view model delivers a refreshed order list, the entry
 * with the same id replaces the current order, and the views are filled in again. A menu opens
 * chained dialogs for editing the booking or its drop-off, allowed only 12 or more hours before
 * the start, and for cancelling it, with a second confirmation when a penalty applies. A
 * three-card instruction pager sits in an overlay that the instructions button and the back key
 * show and hide.
 */
package carsharing.anytime.presentation.arrival

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.base.BaseNavigationActivity
import carsharing.anytime.datasource.entities.DeliveryType
import carsharing.anytime.datasource.entities.SendData
import carsharing.anytime.datasource.entities.splash.CancellationPenalty
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.ext.formatLocation
import carsharing.anytime.ext.loadImage
import carsharing.anytime.ext.showToast
import carsharing.anytime.presentation.concierge.HelpDialogFragment
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.presentation.replenishment.DocumentActivity

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Экран статуса аренды
 */
class ArrivalStatusActivity : BaseNavigationActivity() {

    /**
     * Instruction cards shown in the overlay pager, in this order. When the adapter's callback
     * fires on the last of them, the overlay closes (see the pager callback in onCreate).
     */
    private val cards = arrayOf(
        CardData("Вовремя\nзавершите аренду",
            "Если вы вовремя не завершите или не продлите аренду,"
                    + " с вашего счёта автоматически спишется оплата за следующие сутки",
            R.drawable.ic_card_1
        ),
        CardData("Поездки",
            "по всей территории Москвы + 200 км от МКАД",
            R.drawable.ic_route,
            "Карта аренды"
        ),
        CardData("Завершение аренды",
            "Вы можете завершить аренду в любом разрешённом месте Москвы",
            R.drawable.ic_zone,
            "Область завершения аренды",
            true
        )
    )

    /**
     * Scaling helper built around the pager in onCreate; stays null if the pager view is not
     * found.
     */
    private var pagerHelper: CardScaleListener? = null
    private var instructionsPager: ViewPager? = null
    /**
     * Kept so the page callback can read cardCount and tell when it is on the last page.
     */
    private var pagerAdapter: CardPagerAdapter? = null
    /**
     * Mirrors whether the instructions overlay is visible. Only toggleOverlay flips it, and
     * onBackPressed reads it to decide whether back closes the overlay.
     */
    private var isShowOverlay = false

    /**
     * Fills in every order view again whenever currentOrderLiveData changes. This covers the value
     * set in onCreate and replacements from updateCurrentOrderData.
     */
    private val orderObserver = Observer<CurrentOrderData> { bindCurrentOrder(it) }

    /**
     * Receives refreshed order lists and swaps in the one matching the current order.
     */
    private val ordersObserver = Observer<List<CurrentOrderData>?> { updateCurrentOrderData(it) }

    override val statusBarType get() = TypeStatusBar.DARK

    /**
     * Builds the change-request payload from the current order in the view model. Schedule start
     * and end and drop-off coordinates are forced with !!, so the order must have them. Price
     * falls back to "0", address and car id are sent as null, and delivery type is always
     * DELIVERY.
     */
    private fun buildOrderData(): SendData {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("ISO")

        val startCal = Calendar.getInstance()
        startCal.time =
            formatter.parse(profileViewModel.currentOrderLiveData.value?.schedule?.start!!)!!
        val endCal = Calendar.getInstance()
        endCal.time =
            formatter.parse(profileViewModel.currentOrderLiveData.value?.schedule?.end!!)!!

        val diff = endCal.time.time - startCal.time.time

        // Whole days, truncated: a schedule of 2 days 23 hours gives 2.
        val duration = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()

        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).timeZone =
            TimeZone.getDefault()

        return SendData(
            org.joda.time.DateTime(startCal.timeInMillis),
            org.joda.time.DateTime(endCal.timeInMillis),
            duration,
            address = null,
            latitude = profileViewModel.currentOrderLiveData.value?.dropOffLocation?.coordinate?.latitude!!,
            longitude = profileViewModel.currentOrderLiveData.value?.dropOffLocation?.coordinate?.longitude!!,
            carModel = profileViewModel.currentOrderLiveData.value?.car?.manufacturer,
            deliveryPrice = profileViewModel.currentOrderLiveData.value?.deliveryPrice?.amount ?: "0",
            carId = null,
            packageId = profileViewModel.currentOrderLiveData.value?.packageTemplate,
            deliveryType = DeliveryType.DELIVERY
        )
    }

    /**
     * Sends the same request as changeCurrentOrderData, but with 98 as the third argument where
     * that method passes 1. Both pass the built SendData twice together with the current order id.
     */
    private fun changeCurrentOrderDropOff() {
        if (canChangeCurrentOrderData()) {
            val orderData = buildOrderData()
            holder.sendChangeRequest(
                this,
                orderData,
                98,
                profileViewModel.currentOrderLiveData.value?._id!!,
                orderData
            )
        } else {
            // Shown when the start is under 12 hours away or already past.
            showToast(
                this,
                "Изменение адреса доставки недоступно менее, чем за 12 часов до начала аренды"
            )
        }
    }

    private fun changeCurrentOrderData() {
        if (canChangeCurrentOrderData()) {
            val orderData = buildOrderData()
            holder.sendChangeRequest(
                this,
                orderData,
                1,
                profileViewModel.currentOrderLiveData.value?._id!!,
                orderData
            )
        } else {
            showToast(
                this,
                "Изменение бронирования недоступно менее, чем за 12 часов до начала аренды"
            )
        }
    }

    /**
     * Fills the order views. Null input is ignored. Otherwise schedule start and end, drop-off
     * coordinates, licence plate and car manufacturer are all required by the !! calls.
     */
    private fun bindCurrentOrder(currentOrder: CurrentOrderData?) {
        currentOrder ?: return

        val formatter = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.getDefault()
        )
        formatter.timeZone = TimeZone.getTimeZone("ISO")
        val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

        val startCal = Calendar.getInstance()
        startCal.time =
            formatter.parse(currentOrder.schedule?.start!!)!!
        // Date shown as day, short month name and year in the device locale.
        findViewById<TextView>(ResourceIds.startDateText).text = sdf.format(startCal.time)

        val endCal = Calendar.getInstance()
        endCal.time =
            formatter.parse(currentOrder.schedule.end!!)!!
        findViewById<TextView>(ResourceIds.endDateText).text = sdf.format(endCal.time)

        // The Cyrillic letter is not a SimpleDateFormat pattern letter, so it is printed as a
        // literal before the hour and minute.
        val time = SimpleDateFormat("В HH:mm", Locale.getDefault()).format(startCal.time)
        findViewById<TextView>(ResourceIds.startTimeText).text = time

        val diff = endCal.time.time - startCal.time.time
        val duration = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()

        // Number plus plural form from pluralizeDays, e.g. 3 gives "3 Дня" and 5 gives "5 Дней".
        findViewById<TextView>(ResourceIds.durationText).text =
            duration.toString() + " " + pluralizeDays(duration)

        findViewById<TextView>(ResourceIds.dropOffAddressText).text =
            formatLocation(
                this,
                currentOrder.dropOffLocation?.coordinate?.latitude!!,
                currentOrder.dropOffLocation?.coordinate?.longitude!!
            )

        // Splits the plate into groups at fixed positions: "A123BC77" shows as "A 123 BC" with
        // "77" as the region. The plate needs at least six characters for these substrings.
        findViewById<TextView>(ResourceIds.licensePlateText).text =
            currentOrder.car?.licensePlate!!.substring(0, 1) + " " +
                    currentOrder.car?.licensePlate!!.substring(1, 4) + " " +
                    currentOrder.car?.licensePlate!!.substring(4, 6)
        findViewById<TextView>(ResourceIds.licensePlateRegionText).text =
            currentOrder.car?.licensePlate!!.substring(6)
        findViewById<TextView>(ResourceIds.carNameText).text =
            currentOrder.car?.manufacturer?.name

        loadImage(
            findViewById(ResourceIds.carImage),
            currentOrder.car?.manufacturer!!.image?.thumbnail?.url,
            R.drawable.car_placeholder
        )
    }

    /**
     * Finds the order whose _id equals the current one. A null list or no match leaves the current
     * order unchanged. Assigning the value fires orderObserver, so the views are filled in again
     * from the fresh data.
     */
    private fun updateCurrentOrderData(orders: List<CurrentOrderData>?) {
        orders ?: return
        val order = orders.firstOrNull {
            profileViewModel.currentOrderLiveData.value?._id == it._id
        } ?: return
        profileViewModel.currentOrderLiveData.value = order
    }

    /**
     * Russian plural for day counts. The 11–14 teen check runs before the last-digit rules, so 11
     * gives "Дней", 21 gives "День", 22 gives "Дня" and 25 gives "Дней".
     */
    private fun pluralizeDays(n: Int): String {
        return when {
            n % 100 in 11..14 -> "Дней"
            n % 10 == 1 -> "День"
            n % 10 in 2..4 -> "Дня"
            else -> "Дней"
        }
    }

    // редактирование бронирования возможно только за 12+ часов до старта аренды
    private fun canChangeCurrentOrderData(): Boolean {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("ISO")

        val startCal = Calendar.getInstance()
        startCal.time = formatter.parse(
            profileViewModel.currentOrderLiveData.value?.schedule?.start!!
        )!!

        val currentCal = Calendar.getInstance()

        // Whole minutes from now until the start, truncated. A start 11h59m away gives 719 and
        // fails the 720-minute threshold; a start in the past gives a negative value and fails
        // too.
        val diffMinutes =
            (startCal.time.time - currentCal.time.time) / 1000 / 60

        return diffMinutes >= 12 * 60
    }

    /**
     * True only when the penalty amount is exactly 0; the current order must carry a penalty
     * object, since it is forced with !!.
     */
    private fun hasNoCancellationPenalty(): Boolean {
        return profileViewModel.currentOrderLiveData.value?.cancellationPenalty!!.amount == 0
    }

    /**
     * Calls holder.show with 0 only when completedLiveData emits true; false does nothing.
     */
    private fun showEventDialog(complete: Boolean) {
        if (complete) {
            holder.show(this, 0)
        }
    }

    /**
     * Closes the start-edge drawer if it is open, otherwise opens it.
     */
    private fun toggleDrawer() {
        val drawer = findViewById<DrawerLayout>(ResourceIds.drawerLayout)
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawers()
        } else {
            drawer.openDrawer(Gravity.START)
        }
    }

    /**
     * Receives the order from the launching intent, not the live current order, so the help dialog
     * gets the data the screen started with.
     */
    private fun showHelpDialog(currentOrderData: CurrentOrderData) {
        (HelpDialogFragment(
            this,
            profileViewModel.userLiveData.value,
            listOf(currentOrderData)
        )).showOn(supportFragmentManager)
    }

    /**
     * Does nothing until agreementUrlLiveData holds a value.
     */
    private fun openDocument() {
        val link = profileViewModel.agreementUrlLiveData.value ?: return
        startActivity(DocumentActivity.createIntent(this, link))
    }

    /**
     * Edit booking is disabled once the order has a replacedOrder. The edit and address actions
     * still check the 12-hour rule when tapped, and cancel opens the first cancellation dialog.
     */
    private fun showBookingControlDialog() {
        (ActionAlertDialog()).also {
            it.firstAction = ActionAlertDialog.Action(
                text = resources.getString(R.string.edit_booking),
                enabled = profileViewModel.currentOrderLiveData.value?.replacedOrder == null
            ) {
                changeCurrentOrderData()
            }
            it.secondAction = ActionAlertDialog.Action(
                text = resources.getString(R.string.change_order_address)
            ) {
                changeCurrentOrderDropOff()
            }
            it.thirdAction = ActionAlertDialog.Action(
                text = resources.getString(R.string.cancel_booking)
            ) {
                showCancelDialog()
            }
            it.ninthAction = ActionAlertDialog.Action(
                text = resources.getString(R.string.back)
            )
        }.showOn(supportFragmentManager)
    }

    /**
     * First cancellation step. Confirming sends an analytics event, then cancels at once through
     * performOrderAction when there is no penalty; otherwise it opens a second dialog showing the
     * penalty.
     */
    private fun showCancelDialog() {
        (ActionAlertDialog()).also {
            it.title = resources.getString(R.string.booking_cancellation)
            it.note = resources.getString(R.string.confirm_cancellation)
            it.eighthAction = ActionAlertDialog.Action(
                text = resources.getString(R.string.i_confirm)
            ) {
                analytics.send(analyticsTracker.bookingDeclinedScreen())
                if (hasNoCancellationPenalty()) {
                    profileViewModel.performOrderAction()
                } else {
                    showConfirmCancellationDialog()
                }
            }
            it.ninthAction = ActionAlertDialog.Action(
                text = resources.getString(R.string.back)
            )
        }.showOn(supportFragmentManager)
    }

    private fun showConfirmCancellationDialog() {
        (ActionAlertDialog()).also {
            it.title = resources.getString(R.string.booking_cancellation)
            // The penalty is forced with !!, so it must be present here as in
            // hasNoCancellationPenalty.
            val penalty: CancellationPenalty =
                profileViewModel.currentOrderLiveData.value?.cancellationPenalty!!
            // Note text is the penalty title followed by the amount formatted through the
            // extended_cost_value string.
            it.note = penalty.title +
                    resources.getString(
                        R.string.extended_cost_value,
                        penalty.amount
                    )
            it.eighthAction = ActionAlertDialog.Action(
                text = resources.getString(R.string.i_confirm)
            ) {
                // Only this second confirmation cancels an order that carries a penalty.
                profileViewModel.performOrderAction()
            }
            it.ninthAction = ActionAlertDialog.Action(
                text = resources.getString(R.string.back)
            )
        }.showOn(supportFragmentManager)
    }

    /**
     * Flips the flag first, then sets the overlay to VISIBLE or GONE to match it.
     */
    private fun toggleOverlay() {
        isShowOverlay = !isShowOverlay
        if (isShowOverlay) {
            findViewById<CoordinatorLayout>(ResourceIds.instructionsOverlay)
                .visibility = View.VISIBLE
        } else {
            findViewById<CoordinatorLayout>(ResourceIds.instructionsOverlay)
                .visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflates the screen layout into the base activity's content container; every
        // findViewById below depends on this running first.
        layoutInflater.inflate(
            R.layout.activity_arrival_status, findViewById<FrameLayout>(ResourceIds.contentContainer)
        )

        analytics.send(analyticsTracker.bookingDeliveryConfirmedScreen())

        profileViewModel.loadAgreement()

        // Watches completedLiveData so the holder dialog appears when it emits true.
        profileViewModel.completedLiveData.observe(this, { showEventDialog(it) })

        findViewById<ImageView>(ResourceIds.menuButton).setOnClickListener { toggleDrawer() }
        findViewById<LinearLayout>(ResourceIds.instructionsButton).setOnClickListener { toggleOverlay() }
        findViewById<LinearLayout>(ResourceIds.bookingControlButton).setOnClickListener { showBookingControlDialog() }

        instructionsPager = findViewById<ViewPager>(R.id.instructionsViewPager)
        val fragmentAdapter = CardPagerAdapter(
            supportFragmentManager, cards, dpToPx(2), holder
        ) {
            // On the last card (index 2 with three cards), goes back to the first card and hides
            // the overlay, so it reopens from the start. Otherwise it moves one page forward, or
            // returns early if the pager is null.
            if (instructionsPager?.currentItem == pagerAdapter?.cardCount?.minus(1)) {
                instructionsPager?.currentItem = 0
                toggleOverlay()
            } else {
                instructionsPager?.currentItem = instructionsPager?.currentItem?.inc()
                    ?: return@CardPagerAdapter
            }
        }.also { pagerAdapter = it }
        pagerHelper =
            instructionsPager?.let {
                CardScaleListener(it, fragmentAdapter).apply { setScaling(true) }
            }
        instructionsPager?.adapter = fragmentAdapter
        // A limit of 3 covers all three cards, so every page stays loaded.
        instructionsPager?.offscreenPageLimit = 3

        // The cast requires the intent to carry a non-null order.
        val currentOrderData: CurrentOrderData =
            intent.getSerializableExtra(ORDER_DATA_TAG) as CurrentOrderData
        findViewById<TextView>(ResourceIds.helpButton).setOnClickListener {
            showHelpDialog(currentOrderData)
        }

        // The observer is attached before the value is set. LiveData delivers the latest value
        // once the activity starts, so the first order is bound then.
        profileViewModel.currentOrderLiveData.observe(this, orderObserver)
        profileViewModel.currentOrderLiveData.value = currentOrderData

        // обновляем данные по текущему заказу из списка заказов
        profileViewModel.currentOrdersLiveData.observe(this, ordersObserver)

        findViewById<View>(ResourceIds.documentButton).setOnClickListener {
            openDocument()
        }
    }

    /**
     * Back first closes an open overlay and resets it to the first card; normal back handling runs
     * only when the overlay is hidden.
     */
    override fun onBackPressed() {
        if (isShowOverlay) {
            instructionsPager?.currentItem = 0
            toggleOverlay()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads user state every time the screen comes back to the foreground.
        profileViewModel.loadUserState()
    }

    companion object {

        private const val ORDER_DATA_TAG = "ORDER_DATA"

        /**
         * NEW_TASK with CLEAR_TASK makes this screen the only activity in a fresh task. The order
         * is stored under ORDER_DATA_TAG for onCreate to read back.
         */
        fun createIntent(context: Context, currentOrder: CurrentOrderData?): Intent {
            return Intent(context, ArrivalStatusActivity::class.java)
                .apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    putExtra(ORDER_DATA_TAG, currentOrder)
                }
        }
    }
}
