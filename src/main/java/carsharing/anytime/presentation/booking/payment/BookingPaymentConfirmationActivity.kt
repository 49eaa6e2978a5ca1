/*
 * Screen that shows a priced breakdown for a new booking, an extension, an address change or a
 * booked car service, and lets the user confirm and pay for it. onCreate copies SendData and an
 * integer type from the intent into PaymentViewModel, registers the LiveData observers, then calls
 * submitOrder, which asks the view model for a quote chosen by typeId. The paymentDetails observer
 * fills the lists, total, pay button and installments block. Toggling casco or full tank, or
 * returning a promo code or installments tariff, updates the view model and calls submitOrder
 * again. Pressing pay dispatches the final request by typeId, and the view model's answers come
 * back as navigation, dialogs or toasts.
 */
package carsharing.anytime.presentation.booking.payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.datasource.entities.CarServiceOrderRequest
import carsharing.anytime.datasource.entities.CarServiceType
import carsharing.anytime.datasource.entities.DeliveryType
import carsharing.anytime.datasource.entities.PaymentDetails
import carsharing.anytime.datasource.entities.SendData
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.request.BusinessType
import carsharing.anytime.datasource.request.ChangeAddressRequest
import carsharing.anytime.datasource.request.ExtendRequest
import carsharing.anytime.datasource.request.OrderRequest
import carsharing.anytime.datasource.response.ErrorResponse
import carsharing.anytime.datasource.response.GetExtResponse
import carsharing.anytime.ext.showConfirmDialog
import carsharing.anytime.ext.showMessageDialog
import carsharing.anytime.ext.showToast
import carsharing.anytime.presentation.booking.installments.InstallmentsActivity
import carsharing.anytime.presentation.booking.installments.InstallmentsData
import carsharing.anytime.presentation.booking.installments.InstallmentsExtendOrderData
import carsharing.anytime.presentation.booking.promocode.PromoCodeActivity
import carsharing.anytime.presentation.entities.BookingServiceDto
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.utils.Callback
import carsharing.anytime.utils.EventObserver
import carsharing.anytime.utils.ActivityHelper as StatusBarHelper
import carsharing.anytime.utils.daysUntil
import kotlinx.android.synthetic.main.activity_booking_payment_confirmation.*
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.belnolor.util.android.extensions.gone
import ru.belnolor.util.android.extensions.visible
import ru.belnolor.util.android.extensions.visibleIf
import java.util.Calendar

/**
 * Every flow is picked by paymentViewModel.typeId, set once in onCreate from EXTRA_TYPE. A missing
 * extra gives 0, which matches no named type and falls into the plain booking branches.
 */
class BookingPaymentConfirmationActivity : BaseActivity() {
    private val paymentViewModel: PaymentViewModel by viewModel()

    /**
     * Rebuilt by buildOrderRequest on each submitOrder for the plain booking and order-changed
     * types, and read with !! by the pay paths of those types, so it must be built before the user
     * can pay.
     */
    private var orderRequest: OrderRequest? = null
    /**
     * Last quoted total from paymentDetails, kept so the pay button, the payment dialog and the
     * balance error all use the same figure.
     */
    private var totalAmount: Int = 0

    /**
     * Adapters are created in onCreate before paymentDetails is observed, which is why the
     * observer can use !! on them.
     */
    private var detailsAdapter: PaymentItemsAdapter? = null
    private var deferredRefundAdapter: PaymentItemsAdapter? = null
    private var sourceAdapter: PaymentAdapter? = null

    /**
     * Redraws the quote: the line items, the optional deferred-refund items, the payment sources,
     * the total with its server-given colour, and the pay button. A positive total shows a "pay N"
     * label and debit wording; zero or less shows a plain confirm label and credit wording.
     */
    private val paymentDetailsObserver = Observer<PaymentDetails> { details ->
        detailsAdapter!!.setItems(details.details)
        // The deferred-refund list keeps its previous items when a quote has none, because
        // setItems is skipped rather than called with an empty list.
        details.deferredRefund?.let { deferredRefundAdapter!!.setItems(it) }
        sourceAdapter!!.setItems(details.source)

        totalAmount = details.total.money.amount
        tv_cost.text = getString(R.string.cost_value, totalAmount)
        // Color.parseColor throws IllegalArgumentException if the colour string is not a colour it
        // can parse.
        tv_cost.setTextColor(Color.parseColor(details.total.color))

        btn_i_approve.text = if (totalAmount > 0) {
            getString(R.string.to_pay_value, totalAmount)
        } else {
            getString(R.string.i_confirm)
        }

        // The listener is replaced on every quote, so a click always pays the latest totalAmount.
        btn_i_approve.setOnClickListener {
            payClicked(totalAmount)
        }

        tv_will_be_debited.text = if (totalAmount > 0) {
            getString(R.string.will_be_debited)
        } else {
            getString(R.string.will_be_credited)
        }

        // The info flag on each switch shows only when the view model holds service details that
        // the switch's click action can display.
        sw_casco.info = paymentViewModel.cascoService != null
        sw_full_tank.info = paymentViewModel.fullTankService != null

        val installmentsDetails = details.paymentStep
        // A daysInterval of 0 counts the same as no installments step, so the whole block is
        // hidden.
        if (installmentsDetails != null && installmentsDetails.daysInterval != 0) {
            val installmentsTitle = installmentsDetails.title
            val installmentsSubtitle = installmentsDetails.subtitle

            llViewsInstallments.visibility = View.VISIBLE
            paymentViewModel.tariffId = installmentsDetails.daysInterval

            // priceId keeps the first daysInterval seen, as the reference tariff. Example: the
            // first quote has daysInterval 30, so priceId becomes 30; after the user picks a 7-day
            // tariff the quote comes back with 7, which differs from 30, so the grandTotal daily
            // cost is shown.
            if (paymentViewModel.priceId == null) {
                paymentViewModel.priceId = installmentsDetails.daysInterval
            }

            if (installmentsDetails.daysInterval != paymentViewModel.priceId) {
                tvInstallmentsDailyPrice.visibility = View.VISIBLE
                tvInstallmentsDailyCost.visibility = View.VISIBLE
                tvInstallmentsDailyCost.text =
                    getString(R.string.cost_value, details.grandTotal?.money?.amount ?: 0)
            } else {
                tvInstallmentsDailyPrice.visibility = View.GONE
                tvInstallmentsDailyCost.visibility = View.GONE
            }

            btnInstallments.visibility = View.VISIBLE
            btnInstallments.setDescriptionVisibility(View.VISIBLE)
            btnInstallments.setTitle(installmentsTitle)
            btnInstallments.setDescription(installmentsSubtitle)
        } else {
            btnInstallments.visibility = View.GONE
            llViewsInstallments.visibility = View.GONE
            // Clearing tariffId means the next request built from the view model carries no
            // installments tariff.
            paymentViewModel.tariffId = null

            tvInstallmentsDailyPrice.visibility = View.GONE
            tvInstallmentsDailyCost.visibility = View.GONE
        }
    }

    /**
     * For error code 1045 a dialog shows the shortfall and offers a top-up of that amount. The
     * shortfall is totalAmount minus the cached balance, so a total of 500 with a balance of 300
     * gives 200. Every other code is shown as a toast with the server message.
     */
    private val errorObserver = EventObserver<ErrorResponse> { errorResponse ->
        if (errorResponse.error.code == 1045) {
            // TokenHolder.userAccountBalance is refreshed by the userDataLiveData observer in
            // onCreate, which is fed by loadUserData at the start of each submitOrder.
            val limit = totalAmount - TokenHolder.userAccountBalance
            showConfirmDialog(
                this@BookingPaymentConfirmationActivity,
                this@BookingPaymentConfirmationActivity,
                "Недостаточно баланса",
                "Необходимо: $limit${getString(R.string.ruble)}",
                "Ваш текущий баланс: ${TokenHolder.userAccountBalance} ${getString(R.string.ruble)}",
                object : Callback {
                    override fun onAction() {
                        holder.openBalanceTopUp(
                            this@BookingPaymentConfirmationActivity,
                            totalAmount - TokenHolder.userAccountBalance
                        )
                    }
                },
                "ПОПОЛНИТЬ"
            )
        } else {
            showToast(
                this@BookingPaymentConfirmationActivity,
                errorResponse.error.message
            )
        }
    }

    private val toastMessageObserver = EventObserver<String> { message ->
        showToast(this@BookingPaymentConfirmationActivity, message)
    }

    /**
     * Runs when successLiveData fires. An order change shows the success dialog; a booked service
     * opens the service-ordered screen with a time and service kind; every other type returns to
     * the main screen.
     */
    private val changeAddressObserver = Observer<Unit> {
        when (paymentViewModel.typeId) {
            TYPE_ORDER_CHANGED -> showOrderChangedDialog()
            BOOKING_SERVICE_TYPE -> {
                // The cast throws if EXTRA_SERVICE_DATA is absent, so only intents from
                // createServiceIntent should reach this branch.
                val dto = intent.getParcelableExtra(EXTRA_SERVICE_DATA) as BookingServiceDto
                // Each request kind picks its own moment: washing builds a DateTime from startsAt
                // in the device's default zone, unlimited mileage uses its end, and car
                // replacement uses the scheduled start.
                val pair = when (val orderRequestDto = dto.orderRequestWashing) {
                    is CarServiceOrderRequest.WashingServiceOrderRequest -> {
                        DateTime(orderRequestDto.startsAt, DateTimeZone.getDefault()) to
                                CarServiceType.WASHING
                    }
                    is CarServiceOrderRequest.UnlimitedMileageOrderRequest -> {
                        analytics.send(analyticsTracker.unlimitedMileagePurchasedScreen())
                        orderRequestDto.end to CarServiceType.UNLIMITED_MILEAGE
                    }
                    is CarServiceOrderRequest.CarReplaceOrderRequest -> {
                        orderRequestDto.taskSchedule.start to CarServiceType.CAR_REPLACE
                    }
                }
                holder.openCarServiceOrdered(this, pair.first, pair.second)
            }
            else -> holder.navigateToMain(this)
        }
    }

    private val viewStateObserver = object : Observer<ViewState> {
        override fun onChanged(state: ViewState?) {
            // Null states are ignored, and so are any states other than the three handled below.
            state ?: return
            // While loading, the content is dimmed to half opacity and the pay button is disabled,
            // so repeated taps cannot send a second request.
            when (state) {
                ViewState.FinishState -> {
                    progress.visibility = View.GONE
                    clContent.alpha = 1.0f
                    btn_i_approve.isEnabled = true
                }
                ViewState.LoadingState -> {
                    progress.visibility = View.VISIBLE
                    clContent.alpha = 0.5f
                    btn_i_approve.isEnabled = false
                }
                ViewState.NormalState -> {
                    progress.visibility = View.GONE
                    clContent.alpha = 1.0f
                    btn_i_approve.isEnabled = true
                }
                else -> {
                }
            }
        }
    }

    private val orderExtendObserver = Observer<GetExtResponse> {
        val status = it.status
        // Only HTTP-style status 200 counts as success; any other value keeps the user on this
        // screen with a failure toast.
        if (status == 200) {
            analytics.send(analyticsTracker.rentExtensionSuccessScreen())

            holder.navigateToMain(this@BookingPaymentConfirmationActivity)

            showToast(
                this@BookingPaymentConfirmationActivity,
                getString(R.string.rent_extend_successful)
            )
        } else {
            showToast(
                this@BookingPaymentConfirmationActivity,
                getString(R.string.order_extend_failed)
            )
        }
    }

    override val statusBarType get() = TypeStatusBar.LIGHT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_payment_confirmation)

        windowHelper = StatusBarHelper(this)

        // Type and order id are handed to the view model before any observer or submitOrder runs,
        // because every later branch reads typeId.
        with(intent) {
            intent.getParcelableExtra<SendData>(EXTRA_DATA)?.let {
                // sendData must be set before the casco and full-tank setup below reads
                // paymentViewModel.sendData, and before submitOrder.
                paymentViewModel.sendData = it
            }
            // Intents from createPackageIntent carry no type, so this reads 0.
            val type = getIntExtra(EXTRA_TYPE, 0)
            if (type == TYPE_ORDER_EXTEND) {
                analytics.send(analyticsTracker.rentExtensionPurchaseScreen())
            }
            paymentViewModel.setTypeAndOrderId(type, getStringExtra(EXTRA_ORDER_ID))
        }

        btn_close_top_bt.visibility = View.VISIBLE
        btn_close_top_bt.setOnClickListener { finish() }

        tv_activity_top_bt.text = resources.getString(R.string.payment_confirmation)

        intent.getStringExtra(EXTRA_MODEL)?.let { model ->
            tv_car_model_item.text = model
        }

        paymentViewModel.run {
            viewState.observe(this@BookingPaymentConfirmationActivity, viewStateObserver)
            errorResponses.observe(this@BookingPaymentConfirmationActivity, errorObserver)
            messageLiveData.observe(this@BookingPaymentConfirmationActivity, toastMessageObserver)
            extResponse.observe(this@BookingPaymentConfirmationActivity, orderExtendObserver)
            // After a navigate event the order request is rebuilt from the view model's current
            // values and the promo button state is refreshed, without a new quote being requested.
            navigateEvent.observe(
                this@BookingPaymentConfirmationActivity,
                EventObserver<Unit> {
                    buildOrderRequest()
                    updatePayButtonState()
                })
            // B2C accounts use their own balance, other business types use the company's actual
            // balance; a missing amount is stored as 0.
            userDataLiveData.observe(this@BookingPaymentConfirmationActivity, Observer {
                // Update user balance from user data
                val userData: UserData = it
                TokenHolder.userAccountBalance = (
                    if (userData.businessType == BusinessType.Type.B2C.value) {
                        userData.balance?.amount ?: 0
                    } else {
                        userData.companyActualBalance?.amount ?: 0
                    }
                )
            })
            successLiveData.observe(this@BookingPaymentConfirmationActivity, changeAddressObserver)
        }

        detailsAdapter = PaymentItemsAdapter(emptyList())
        rv_card_services.layoutManager = LinearLayoutManager(this)
        rv_card_services.adapter = detailsAdapter

        sourceAdapter = PaymentAdapter(emptyList())
        rv_card_info.layoutManager = LinearLayoutManager(this)
        rv_card_info.adapter = sourceAdapter

        deferredRefundAdapter = PaymentItemsAdapter(emptyList())
        rv_card_deferred_refund.layoutManager = LinearLayoutManager(this)
        rv_card_deferred_refund.adapter = deferredRefundAdapter

        // Registered after the three adapters exist, because LiveData can deliver a held value at
        // once and the observer dereferences them with !!.
        paymentViewModel.paymentDetails.observe(this, paymentDetailsObserver)

        btnPromoCode.setOnClickListener {
            startActivityForResult(Intent(this, PromoCodeActivity::class.java), REQ_CODE_PROMOCODE)
        }

        // Extensions open installments with the order id and period; other types send the package
        // template, car model id, raw dates and current tariff.
        btnInstallments.setOnClickListener {
            if (paymentViewModel.typeId != TYPE_ORDER_EXTEND) {
                startActivityForResult(
                    InstallmentsActivity.createIntent(this, buildInstallmentsData()),
                    REQ_CODE_INSTALLMENTS
                )
            } else {
                startActivityForResult(
                    InstallmentsActivity.createExtendOrderIntent(this, buildInstallmentsExtendData()),
                    REQ_CODE_INSTALLMENTS
                )
            }
        }

        // sendData is read once, so the switches reflect the intent's data; createServiceIntent
        // puts no EXTRA_DATA, which hides both switches for services.
        val sendData = paymentViewModel.sendData
        val casco = sendData?.casco
        casco?.let {
            sw_casco.apply {
                title = casco.title
                // Each toggle stores the choice in the view model and requests a fresh quote,
                // which redraws the price through paymentDetails.
                setOnSwitchChangedListener { isChecked ->
                    paymentViewModel.insuranceSelected = isChecked
                    submitOrder()
                }
                setOnClickAction {
                    paymentViewModel.cascoService?.let {
                        showMessageDialog(
                            this@BookingPaymentConfirmationActivity,
                            this@BookingPaymentConfirmationActivity,
                            it.question.orEmpty(),
                            it.answer.orEmpty()
                        )
                    }
                }
                visible()
            }
        } ?: sw_casco.gone()

        // Full tank is offered only for delivered cars
        val fullTank = when (sendData?.deliveryType) {
            DeliveryType.DELIVERY -> sendData?.fullTank
            else -> null
        }
        fullTank?.let {
            sw_full_tank.apply {
                title = fullTank.title
                setOnSwitchChangedListener { isChecked ->
                    paymentViewModel.fullTankSelected = isChecked
                    submitOrder()
                }
                setOnClickAction {
                    paymentViewModel.fullTankService?.let {
                        showMessageDialog(
                            this@BookingPaymentConfirmationActivity,
                            this@BookingPaymentConfirmationActivity,
                            it.question.orEmpty(),
                            it.answer.orEmpty()
                        )
                    }
                }
                visible()
            }
        } ?: sw_full_tank.gone()

        // The shared header for the optional services is hidden when neither switch is shown.
        group_top_services.visibleIf(
            casco != null || fullTank != null
        )

        // First quote request; the screen shows no price until paymentDetails delivers one.
        submitOrder()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results change nothing and trigger no new quote. Any OK result, including a
        // request code not handled here, calls submitOrder.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQ_CODE_PROMOCODE -> {
                    // A null extra or null data passes null to applyCouponCode.
                    val promoCode = data?.getStringExtra("promo_code_extra")
                    paymentViewModel.applyCouponCode(promoCode)
                }

                REQ_CODE_INSTALLMENTS -> {
                    if (data != null) {
                        val tariffId = data.getIntExtra(EXTRA_INSTALLMENTS_RESULT, -1)
                        // -1 is the default when the extra is missing, so the current tariff is
                        // kept in that case.
                        if (tariffId != -1) {
                            paymentViewModel.tariffId = tariffId
                        }
                    }
                }
            }
            submitOrder()
        }
    }

    /**
     * Zero or negative totals skip the payment dialog: an address change or extension is sent at
     * once, and a plain booking is placed through the address-change time check. Booked services
     * always go through the dialog.
     */
    private fun payClicked(totalAmount: Int) {
        when (paymentViewModel.typeId) {
            TYPE_CHANGE_ADDRESS -> if (totalAmount > 0) {
                showPaymentDialog()
            } else {
                changeOrderAddress()
            }
            TYPE_ORDER_EXTEND -> {
                analytics.send(analyticsTracker.extensionPurchaseTapEvent())
                if (totalAmount > 0) showPaymentDialog() else paymentViewModel.requestExtendRent(
                    buildExtendRequest()
                )
            }
            BOOKING_SERVICE_TYPE -> showPaymentDialog()
            else -> {
                analytics.send(analyticsTracker.bookingPaymentDetailsScreen(this.totalAmount))
                if (totalAmount > 0) {
                    showPaymentDialog()
                } else {
                    // The zero-total booking is placed with the current orderRequest only if
                    // isChangeAddressAllowed passes; otherwise the user is sent to the main
                    // screen.
                    runAddressChangeAction { paymentViewModel.placeOrder(orderRequest!!) }
                }
            }
        }
    }

    /**
     * Confirmation dialog for a positive total. Its pay action sends the final request for the
     * current typeId; for a plain booking that is startSubscription with the built orderRequest.
     */
    private fun showPaymentDialog() {
        val res = resources
        val paymentDialog = ActionAlertDialog().apply {
            title = res.getString(R.string.approve_payment)
            note = res.getString(R.string.make_payment) + " " + totalAmount + " " + res.getString(R.string.ruble)
            eighthAction = ActionAlertDialog.Action(
                res.getString(R.string.make_payment),
                callback = {
                    // B2B accounts cannot pay more than their balance
                    if (TokenHolder.userAccountBalance < totalAmount && windowHelper.getBusinessType() == BusinessType.Type.B2B.value) {
                        showBalanceLimitDialog()
                    } else {
                        when (paymentViewModel.typeId) {
                            TYPE_CHANGE_ADDRESS -> changeOrderAddress()
                            TYPE_ORDER_CHANGED -> paymentViewModel.placeOrder(orderRequest!!)
                            TYPE_ORDER_EXTEND -> paymentViewModel.requestExtendRent(buildExtendRequest())
                            BOOKING_SERVICE_TYPE -> {
                                // Passes the service DTO straight from the intent, so an intent
                                // without it passes null.
                                paymentViewModel.startBookingSubscription(intent.getParcelableExtra(
                                    BookingPaymentConfirmationActivity.EXTRA_SERVICE_DATA))
                            }
                            else -> paymentViewModel.startSubscription(orderRequest!!)
                        }
                    }
                }
            )
            ninthAction = ActionAlertDialog.Action(res.getString(R.string.back))
        }
        paymentDialog.showOn(supportFragmentManager)
    }

    /**
     * Shows the cached balance as the account's limit, with a close button only.
     */
    private fun showBalanceLimitDialog() {
        val res: Resources = resources
        val dialog: ActionAlertDialog = ActionAlertDialog().apply {
            note = ("${res.getString(R.string.your_limit)} ${TokenHolder.userAccountBalance} ${res.getString(R.string.ruble)}")
            message = res.getString(R.string.error_payment)
            eighthAction = ActionAlertDialog.Action(res.getString(R.string.close))
        }
        dialog.showOn(supportFragmentManager)
    }

    /**
     * Success dialog for an order change; its only button returns to the main screen.
     */
    private fun showOrderChangedDialog() {
        val res = resources
        val orderChangedDialog: ActionAlertDialog = ActionAlertDialog().apply {
            title = res.getString(R.string.successful)
            note = res.getString(R.string.reservation_changed)
            eighthAction = ActionAlertDialog.Action(
                res.getString(R.string.good),
                callback = {
                    holder.navigateToMain(this@BookingPaymentConfirmationActivity)
                }
            )
        }
        orderChangedDialog.showOn(supportFragmentManager)
    }

    /**
     * The period is sent as text, "0" when sendData or its period is missing, together with the
     * current tariff, which may be null.
     */
    private fun buildExtendRequest(): ExtendRequest {
        return ExtendRequest(paymentViewModel.sendData?.period?.toString() ?: "0", paymentViewModel.tariffId)
    }

    private fun buildInstallmentsData(): InstallmentsData {
        return InstallmentsData(
            intent.getStringExtra(EXTRA_PACKAGE_TEMPLATE_ID) ?: "",
            paymentViewModel.sendData?.carModel?._id ?: "",
            getRawStartDate(),
            getRawEndDate(),
            paymentViewModel.tariffId
        )
    }

    private fun buildInstallmentsExtendData(): InstallmentsExtendOrderData {
        return InstallmentsExtendOrderData(
            paymentViewModel.orderId ?: "",
            paymentViewModel.sendData?.period?.toString() ?: "",
            paymentViewModel.tariffId
        )
    }

    /**
     * Throws NullPointerException if sendData, its car model, coordinates or either date is null.
     * A missing delivery type defaults to DELIVERY, and the current tariff, coupon and both
     * service switches are copied in.
     */
    private fun buildOrderRequest() {
        orderRequest = OrderRequest(
                paymentViewModel.sendData?.carModel!!._id,
                intent.getStringExtra(EXTRA_PACKAGE_TEMPLATE_ID),
                OrderRequest.DropOffLocation(
                    OrderRequest.DropOffLocation.Coordinate(
                        paymentViewModel.sendData?.latitude!!.toDouble(),
                        paymentViewModel.sendData?.longitude!!.toDouble()
                    )
                ),
                paymentViewModel.sendData?.deliveryType ?: DeliveryType.DELIVERY,
                paymentViewModel.sendData?.carId,
                OrderRequest.Schedule(
                    paymentViewModel.sendData?.start_date_format!!,
                    paymentViewModel.sendData?.end_date_format!!
                ),
                paymentViewModel.tariffId,
                paymentViewModel.couponCode,
                paymentViewModel.fullTankSelected,
                paymentViewModel.insuranceSelected
            )
        }

    /**
     * In this Joda pattern the quoted Z prints a literal letter, and the time is printed in the
     * DateTime's own zone without conversion; a null sendData or date gives an empty string.
     */
    private fun getRawStartDate() =
        paymentViewModel.sendData?.start_date_format?.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") ?: ""

    private fun getRawEndDate() =
        paymentViewModel.sendData?.end_date_format?.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") ?: ""

    /**
     * Sends the new drop-off point from sendData, gated by the same time check, and hands the view
     * model a callback that opens the main screen.
     */
    private fun changeOrderAddress() = runAddressChangeAction {
        paymentViewModel.changeAddress(
            ChangeAddressRequest(
                OrderRequest.DropOffLocation(
                    OrderRequest.DropOffLocation.Coordinate(
                        paymentViewModel.sendData?.latitude!!,
                        paymentViewModel.sendData?.longitude!!
                    )
                )
            )
        ) {
            holder.navigateToMain(this@BookingPaymentConfirmationActivity)
        }
    }

    /**
     * Called on start, on each switch toggle and after each OK activity result. It refreshes the
     * balance, rebuilds orderRequest for the types that use it, then asks for the quote matching
     * typeId.
     */
    private fun submitOrder() {
        paymentViewModel.loadUserData()
        // These three types never read orderRequest, and their sendData may lack the fields
        // buildOrderRequest needs with !!.
        if (!arrayOf(TYPE_CHANGE_ADDRESS, BOOKING_SERVICE_TYPE, TYPE_ORDER_EXTEND).contains(paymentViewModel.typeId)) {
            buildOrderRequest()
        }

        when (paymentViewModel.typeId) {
            TYPE_CHANGE_ADDRESS -> {
                // The address-change quote is computed from the new coordinates alone; the order
                // itself is identified by the order id passed in onCreate.
                paymentViewModel.updateAddress(
                    ChangeAddressRequest(
                        OrderRequest.DropOffLocation(
                            OrderRequest.DropOffLocation.Coordinate(
                                paymentViewModel.sendData?.latitude!!,
                                paymentViewModel.sendData?.longitude!!
                            )
                        )
                    )
                )
            }
            TYPE_ORDER_CHANGED -> paymentViewModel.submitPayment(orderRequest!!)
            TYPE_ORDER_EXTEND -> paymentViewModel.extendRent(buildExtendRequest())
            BOOKING_SERVICE_TYPE -> paymentViewModel.requestFullTank(intent.getParcelableExtra(EXTRA_SERVICE_DATA))
            else -> paymentViewModel.submitOrder(orderRequest!!)
        }

        // Run on each submitOrder so the promo button follows the latest isCanEdit value.
        updatePayButtonState()
    }
    private fun isChangeAddressAllowed(): Boolean {
        // Throws if sendData or its start date is null.
        val startDate = paymentViewModel.sendData?.start_date_format!!
        // Close to the start date, the change is allowed only while at least 12 hours remain
        // until the start time
        val daysUntilBooking = daysUntil(startDate.toDate())
        // Only when the booking is a day or less away is the exact gap checked: 12 hours is
        // 43,200,000 ms, so a start 13 hours ahead passes and one 11 hours ahead fails. A start
        // already past gives a negative gap and fails.
        return if (daysUntilBooking <= 1) {
            val now = Calendar.getInstance()
            (startDate.millis - now.timeInMillis) >= 12 * 60 * 60 * 1000L
        } else true
    }

    /**
     * On refusal the user gets a warning toast and is sent to the main screen instead of staying
     * here.
     */
    private fun runAddressChangeAction(action: () -> Unit) {
        if (isChangeAddressAllowed()) {
            action()
        } else {
            showToast(
                this@BookingPaymentConfirmationActivity,
                resources.getString(R.string.change_address_12_hours_limit_warning)
            )
            holder.navigateToMain(this)
        }
    }

    /**
     * When editing is not allowed the promo button is disabled and its description is shown; when
     * allowed the description is hidden but keeps its space.
     */
    private fun updatePayButtonState() {
        if (paymentViewModel.isCanEdit) {
            btnPromoCode.isEnabled = true
            btnPromoCode.setDescriptionVisibility(View.INVISIBLE)
        } else {
            btnPromoCode.isEnabled = false
            btnPromoCode.setDescriptionVisibility(View.VISIBLE)
        }
    }

    /**
     * Builds intents for the three entry points; extras left out by a factory read back as null or
     * 0 in onCreate.
     */
    companion object IntentFactory {
        private const val EXTRA_DATA = "extra_data"
        private const val EXTRA_TYPE = "extra_type"
        private const val EXTRA_ORDER_ID = "order_id"
        private const val EXTRA_PACKAGE_TEMPLATE_ID = "extra_package_template_id"
        private const val EXTRA_SERVICE_DATA = "extra_service_data"
        private const val EXTRA_MODEL = "extra_model"
        private const val EXTRA_INSTALLMENTS_RESULT = "EXTRA_INSTALLMENTS_RESULT"

        /**
         * Distinct request codes let onActivityResult tell promo-code results from installments
         * results.
         */
        private const val REQ_CODE_PROMOCODE = 7634
        private const val REQ_CODE_INSTALLMENTS = 7635

        /**
         * Values stored in the view model's typeId and compared by every when in this class.
         */
        private const val TYPE_ORDER_CHANGED = 1
        private const val TYPE_ORDER_EXTEND = 2
        private const val BOOKING_SERVICE_TYPE = 89
        private const val TYPE_CHANGE_ADDRESS = 98

        /**
         * Order flows pass their type and order id; type picks the quote and pay path used in
         * submitOrder and payClicked.
         */
        fun createOrderIntent(
            context: Context,
            sendData: SendData,
            type: Int,
            orderId: String,
            packageTemplateId: String?
        ): Intent = Intent(context, BookingPaymentConfirmationActivity::class.java).apply {
            putExtra(EXTRA_DATA, sendData)
            putExtra(EXTRA_TYPE, type)
            putExtra(EXTRA_ORDER_ID, orderId)
            putExtra(EXTRA_PACKAGE_TEMPLATE_ID, packageTemplateId)
        }

        /**
         * No type is written, so onCreate reads 0 and the plain booking path is used.
         */
        fun createPackageIntent(
            context: Context,
            packageData: SendData,
            packageTemplateId: String?
        ): Intent = Intent(context, BookingPaymentConfirmationActivity::class.java).apply {
            putExtra(EXTRA_DATA, packageData)
            putExtra(EXTRA_PACKAGE_TEMPLATE_ID, packageTemplateId)
        }

        /**
         * No EXTRA_DATA is written, so the view model's sendData stays unset and both optional
         * service switches are hidden.
         */
        fun createServiceIntent(
            context: Context,
            serviceData: BookingServiceDto,
            model: String
        ): Intent = Intent(context, BookingPaymentConfirmationActivity::class.java).apply {
            putExtra(EXTRA_SERVICE_DATA, serviceData)
            putExtra(EXTRA_TYPE, BOOKING_SERVICE_TYPE)
            putExtra(EXTRA_MODEL, model)
        }
    }
}
