/*
 * Runs a car-replacement booking in steps. The hosted ReplaceCarFragment reports the chosen model,
 * and a calendar fragment reports a date range. The view model then loads replacement timings,
 * which are shown in a date-time chooser, and the chosen time starts an unlimited-mileage check
 * before the order is submitted. Each step stores its result in selectedModel, selection or
 * selectedTimeSubject, and later steps read those values with non-null assertions, so the steps
 * must complete in this order. Server results come back through the LiveData observers registered
 * in onCreate.
 */
package carsharing.anytime.presentation.booking.replacecar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.calendar.Selection
import carsharing.anytime.datasource.entities.CarReplaceServiceItem
import carsharing.anytime.datasource.entities.CarReplaceTimings
import carsharing.anytime.datasource.entities.CarServiceOrderRequest
import carsharing.anytime.datasource.entities.FromTo
import carsharing.anytime.datasource.entities.Model
import carsharing.anytime.datasource.entities.TaskSchedule
import carsharing.anytime.datasource.entities.Timing
import carsharing.anytime.datasource.entities.UnlimitedMileageExists
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.presentation.booking.newcalendar.NewCalendarFragment
import carsharing.anytime.presentation.entities.BookingServiceDto
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.presentation.finish.DateChooserFragment
import io.reactivex.subjects.BehaviorSubject
import org.joda.time.DateTime
import org.joda.time.Days
import org.koin.androidx.viewmodel.ext.android.viewModel

class ReplaceCarActivity : BaseActivity(), ReplaceCarNavigator, NewCalendarFragment.ReplaceCarNavigator {

    private val replaceCarViewModel: ReplaceCarViewModel by viewModel()

    /**
     * Holds the start time picked in the chooser. BehaviorSubject keeps the latest value, so
     * getRentalPeriod can read it synchronously through value, which stays null until a time is
     * chosen.
     */
    private val selectedTimeSubject = BehaviorSubject.create<DateTime>()

    private var selection: Selection? = null
    private var selectedModel: Model? = null
    /**
     * Read from the launching intent in onCreate; every later request and the submitted order use
     * its _id.
     */
    private lateinit var currentOrder: CurrentOrderData

    override val statusBarType: TypeStatusBar get() {
        return TypeStatusBar.LIGHT
    }

    override fun navigateBack() {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        // The cast throws if the intent lacks this extra, so the activity must be started with an
        // intent from createIntent.
        currentOrder = intent.getSerializableExtra(INTENT_CURRENT_ORDER) as CurrentOrderData

        // The fragment is added only when the container is empty, because after recreation the
        // fragment manager restores the existing fragment and a second copy would stack on it.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            supportFragmentManager
                .beginTransaction()
                .add(
                    R.id.container, ReplaceCarFragment.newInstance(intent.getSerializableExtra(INTENT_CURRENT_ORDER) as CurrentOrderData,
                        intent.getParcelableExtra<CarReplaceServiceItem>(INTENT_SERVICE_ITEM)!!)
                )
                .commit()
        }

        // Each new timings value opens the chooser, and each mileage answer leads to the dialog or
        // straight to submission.
        replaceCarViewModel.timingsLiveData.observe(this) { showDateTimeChooser(it) }
        replaceCarViewModel.unlimitedMileageLiveData.observe(this) { onUnlimitedMileageChecked(it) }
    }

    /**
     * Takes the rental length in whole days from the calendar range and re-anchors it at the
     * chosen start time. For example, a range from the 3rd to the 6th gives 3 days, so a chosen
     * time of 10:00 on the 3rd yields 10:00 on the 3rd to 10:00 on the 6th.
     */
    private fun getRentalPeriod(): FromTo {
        val daysCount = Days.daysBetween(selection!!.from, selection!!.to).days
        // Throws if no time has been chosen yet, so this may only run after
        // onReplacementTimeChosen.
        val startRentTime = selectedTimeSubject.value!!
        return FromTo(from = startRentTime, to = startRentTime.plusDays(daysCount))
    }

    private fun showDateTimeChooser(timings: CarReplaceTimings) {
        val chooser = DateChooserFragment.createWithTimings(
            timings.timings,
            getString(R.string.car_replace_date_subtitle),
            getString(R.string.washing_conditions)
        )
        // Each time the chooser emits continues the flow with a mileage check for that start time.
        chooser.dateSelections.subscribe { onReplacementTimeChosen(it) }
        chooser.show(supportFragmentManager, "DateTimeChooserDialog")
    }

    private fun onReplacementTimeChosen(selectedTime: DateTime) {
        selectedTimeSubject.onNext(selectedTime)
        // Needs selectedModel from onModelChosen. The mileage query covers the whole rental period
        // derived from the new start time.
        replaceCarViewModel.loadUnlimitedMileage(currentOrder._id, selectedModel!!._id, getRentalPeriod())
    }

    private fun onUnlimitedMileageChecked(unlimitedMileageExists: UnlimitedMileageExists) {
        // The dialog appears only when the option exists and has a positive total. A total of 0,
        // or no option at all, submits immediately with the cancel flag false.
        if (unlimitedMileageExists.exists && unlimitedMileageExists.total > 0) {
            val pickerDialog = ActionAlertDialog()
            pickerDialog.title = (
                getString(
                    R.string.unlimit_info_pay,
                    currentOrder.car.manufacturer.name,
                    selectedModel!!.name
                )
            )
            // Paying the shown total keeps unlimited mileage, so the order is submitted with
            // cancelUnlimitedMileage false.
            pickerDialog.firstAction = (
                ActionAlertDialog.Action(
                    text = getString(R.string.up_pay, unlimitedMileageExists.total),
                    callback = { submitReplaceOrder(false) }
                )
            )
            // Choosing to cancel submits the order with cancelUnlimitedMileage true.
            pickerDialog.secondAction = (
                ActionAlertDialog.Action(
                    text = getString(R.string.cancelation),
                    callback = { submitReplaceOrder(true) }
                )
            )
            // This action is given no callback, so it submits no order from here.
            pickerDialog.ninthAction = ActionAlertDialog.Action(text = getString(R.string.back))
            pickerDialog.showOn(supportFragmentManager)
        } else {
            submitReplaceOrder(false)
        }
    }

    /**
     * isUnlimitMileage is passed straight into cancelUnlimitedMileage, so true means the unlimited
     * mileage is cancelled.
     */
    private fun submitReplaceOrder(isUnlimitMileage: Boolean) {
        val rentalPeriod = getRentalPeriod()
        val newOrder = BookingServiceDto(
            orderId = currentOrder._id,
            orderRequestWashing = CarServiceOrderRequest.CarReplaceOrderRequest(
                manufacturerId = selectedModel!!._id,
                rentSchedule = Timing(rentalPeriod.from, rentalPeriod.to),
                taskSchedule = TaskSchedule(rentalPeriod.from),
                cancelUnlimitedMileage = isUnlimitMileage
            )
        )

        holder.submit(this, newOrder, getString(R.string.replace_car))
    }

    /**
     * Stores the range for getRentalPeriod, then requests timings for the range's first day. The
     * result reaches showDateTimeChooser through timingsLiveData.
     */
    override fun onSelectionConfirmed(selection: Selection, requestCode: Int) {
        this.selection = selection
        replaceCarViewModel.loadTimings(currentOrder._id, selection.from!!)
    }

    override fun onModelChosen(model: Model) {
        selectedModel = model

        // The calendar is added on top of the model chooser in the same container rather than
        // replacing it. The order is read again from the intent.
        val order = intent.getSerializableExtra(INTENT_CURRENT_ORDER) as CurrentOrderData
        supportFragmentManager
            .beginTransaction()
            .add(R.id.container, NewCalendarFragment.createWithOrder(order, selectedModel!!))
            .commit()
    }

    companion object {

        private const val INTENT_CURRENT_ORDER = "current_order"
        private const val INTENT_SERVICE_ITEM = "car_replace_service"

        /**
         * Both extras are required, because onCreate casts the order and asserts that the service
         * item is non-null.
         */
        fun createIntent(context: Context, data: CurrentOrderData, item: CarReplaceServiceItem): Intent {
            val intent = Intent(context, ReplaceCarActivity::class.java)
            intent.putExtra(INTENT_CURRENT_ORDER, data)
            intent.putExtra(INTENT_SERVICE_ITEM, item)
            return intent
        }
    }
}
