/*
 * Lets the user pick a later end date for a running rental on a calendar and submits the number of
 * extra days. onCreate rebuilds the rental's start and end dates from the shared
 * GlobalCalendarData fields and stores the rental's inclusive day count in initialDays. The
 * DayPickerView then calls back into this activity through CalendarController. onRangeSelected
 * measures from the rental start to the picked date and keeps the surplus in extendDays, which the
 * extend button submits as the order period. ProfileViewModel's state and error LiveData only dim
 * the content and show toasts.
 */
package carsharing.anytime.presentation.booking.calendar

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import app.liveness2.ProfileViewModel

import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.datasource.entities.SendData
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.ext.pluralDayWord
import carsharing.anytime.ext.showToast
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.presentation.entities.ViewState

import com.example.mikocalendar.DayPickerView
import com.example.mikocalendar.ExtendMonthAdapter
import com.example.mikocalendar.utills.GlobalCalendarData

import control.CalendarController

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.koin.androidx.viewmodel.ext.android.viewModel

class ExtendCalendarActivity : BaseActivity(), CalendarController {

    private var dayPicker: DayPickerView? = null
    /**
     * Rebuilt from GlobalCalendarData on every range pick, so it always holds the rental start,
     * never the first day of the picked range.
     */
    private var startDate: Date? = null
    /**
     * Starts as the current rental end and is replaced by the picked date in onRangeSelected; the
     * extend button compares it with the present moment.
     */
    private var endDate: Date? = null
    /**
     * Inclusive length of the current rental, fixed in onCreate and subtracted from each new
     * selection.
     */
    private var initialDays = 0L
    /**
     * Days to add; zero or negative blocks submission.
     */
    private var extendDays = 0L

    private val profileViewModel: ProfileViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expand_calendar)

        // Written to process-wide shared state before the picker gets its controller, so it stays
        // in place after this screen closes.
        GlobalCalendarData.calendarMode = 1

        dayPicker = findViewById(R.id.pickerView)
        dayPicker!!.setController(this)

        profileViewModel.stateLiveData.observe(this, stateObserver)
        profileViewModel.errorLiveData.observe(this, messageObserver)


        findViewById<ImageView>(ResourceIds.backButton).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                onBackPressed()
            }
        }

        findViewById<TextView>(ResourceIds.extendButton).setOnClickListener {
            // The date is checked first, so an end date already in the past shows wrong_date even
            // when extendDays is positive.
            if (Calendar.getInstance().time.after(endDate)){
                Toast.makeText(applicationContext,getString(R.string.wrong_date),Toast.LENGTH_LONG).show()
            } else if (extendDays > 0) {
                analytics.send(analyticsTracker.rentExtensionDatesScreen())
                // The order id comes from GlobalCalendarData, not from the intent extra. The
                // package template falls back to an empty string when no current order is loaded.
                holder.submitOrder(
                    this, SendData(period = extendDays.toInt()), 2, GlobalCalendarData.orderId,
                    (profileViewModel.currentOrderLiveData.value as CurrentOrderData?)?.packageTemplate ?: ""
                )
            } else
                showToast("Дата продления не выбрана!")
        }

        findViewById<TextView>(ResourceIds.titleText).text ="Продление аренды"

        // getInstance keeps the current time of day, and only year, month and day are overwritten,
        // so both dates share that time and their difference is whole days.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, GlobalCalendarData.startYear)
        calendar.set(Calendar.MONTH, GlobalCalendarData.startMonth)
        calendar.set(Calendar.DAY_OF_MONTH, GlobalCalendarData.startDay)
        startDate = calendar.time

        val calendar2 = Calendar.getInstance()
        calendar2.set(Calendar.YEAR, GlobalCalendarData.endYear)
        calendar2.set(Calendar.MONTH, GlobalCalendarData.endMonth)
        calendar2.set(Calendar.DAY_OF_MONTH, GlobalCalendarData.endDay)
        endDate = calendar2.time

        // Whole days between the two dates, whichever comes first
        val timeDifference = endDate?.time!! - startDate?.time!!
        val timeDifference1 = startDate?.time!! - endDate?.time!!
        val days = if (timeDifference > timeDifference1) {
            // convert truncates toward zero, so any partial day left in the difference is dropped.
            TimeUnit.DAYS.convert(timeDifference, TimeUnit.MILLISECONDS)
        } else {
            TimeUnit.DAYS.convert(timeDifference1, TimeUnit.MILLISECONDS)
        }

        findViewById<TextView>(ResourceIds.extendDaysText).text = extendDays.toString()
        // The count includes both ends: for a start on the 1st and an end on the 4th, the
        // difference is 3 days and initialDays is 4.
        initialDays = days + 1
        // This call only styles the button. It is styled active even though extendDays is still 0,
        // and the click handler enforces the real rule.
        updateButtonStyle(true)

        val sourceFormat = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())

        val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val formattedDate1 = inputFormat.format(startDate)
        val formattedDate2 = inputFormat.format(endDate)

        findViewById<TextView>(ResourceIds.startDateText).text = sourceFormat.format(startDate)
        findViewById<TextView>(ResourceIds.endDateText).text = sourceFormat.format(endDate)

        // The label is pluralised by the difference in days, not by the inclusive count stored in
        // initialDays.
        findViewById<TextView>(ResourceIds.daysLabelText).text = dayPicker.pluralDayWord(days.toInt())
    }

    @SuppressLint("ResourceAsColor")
    private fun updateButtonStyle(daysSelected: Boolean) {
        if (daysSelected) {

            findViewById<TextView>(ResourceIds.extendButton).setBackgroundColor(Color.parseColor("#000000"))
            findViewById<TextView>(ResourceIds.extendButton).setTextColor(Color.parseColor("#ffffff"))
        } else {

            findViewById<TextView>(ResourceIds.extendButton).setBackgroundColor(Color.parseColor("#f6f6f6"))
            findViewById<TextView>(ResourceIds.extendButton).setTextColor(Color.parseColor("#e1e1e1"))
        }
    }

    override val statusBarType: TypeStatusBar
        get() = TypeStatusBar.LIGHT


    @SuppressLint("SetTextI18n")
    override fun onRangeSelected(days: ExtendMonthAdapter.SelectedDays<ExtendMonthAdapter.CalendarDay>?) {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, GlobalCalendarData.startYear)
        calendar.set(Calendar.MONTH, GlobalCalendarData.startMonth)
        calendar.set(Calendar.DAY_OF_MONTH, GlobalCalendarData.startDay)
        startDate = calendar.time
        // Only the first day of the selection is used as the new end, and a missing selection
        // makes the following !! throw.
        endDate = days?.first?.date



        val timeDifference = endDate?.time!! - startDate?.time!!
        val timeDifference1 = startDate?.time!! - endDate?.time!!
        val days = if (timeDifference > timeDifference1) {
            TimeUnit.DAYS.convert(timeDifference, TimeUnit.MILLISECONDS)
        } else {
            TimeUnit.DAYS.convert(timeDifference1, TimeUnit.MILLISECONDS)
        }


        extendDays = 0

        // Worked example: for a rental from the 1st to the 4th, initialDays is 4. Picking the 7th
        // gives days 6, so extendDays is 7 - 4 = 3. Because the difference is taken as an absolute
        // value, a pick 3 days before the start also gives 4 and an extension of 0.
        extendDays = (days + 1) - initialDays



        findViewById<TextView>(ResourceIds.extendDaysText).text = extendDays.toString()
        updateButtonStyle(true)

        val sourceFormat = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
        val outputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val startDateFormatted = outputFormat.format(startDate)
        val endDateFormatted = outputFormat.format(endDate)


        findViewById<TextView>(ResourceIds.startDateText).text = sourceFormat.format(startDate)
        findViewById<TextView>(ResourceIds.endDateText).text = sourceFormat.format(endDate)
    }

    /**
     * Resets only the labels and button style. extendDays and endDate keep their last values, so
     * the button still acts on the previous range.
     */
    override fun onDaySelected(selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
        updateButtonStyle(false)
        findViewById<TextView>(ResourceIds.extendDaysText).text = "0"
        findViewById<TextView>(ResourceIds.startDateText).text = getString(R.string.start_date)
        findViewById<TextView>(ResourceIds.endDateText).text = getString(R.string.end_date)

    }

    override fun getMaxYear(): Int {
        // Allows picking up to the end of the year after the current one.
        return Calendar.getInstance().get(Calendar.YEAR) + 1
    }

    private val messageObserver = Observer<String> { message ->
        showMessage(message)
    }

    private val stateObserver = Observer<ViewState?> { state ->
        applyState(state)
    }

    /**
     * LoadingState dims the content to 30% opacity, NormalState and FinishState restore it, and
     * null or any other state leaves it unchanged.
     */
    private fun applyState(state: ViewState?) {
        when (state) {
            ViewState.LoadingState -> {
                findViewById<ConstraintLayout>(ResourceIds.contentLayout).alpha = 0.3f
            }
            ViewState.NormalState -> {
                findViewById<ConstraintLayout>(ResourceIds.contentLayout).alpha = 1.0f
            }
            ViewState.FinishState -> {
                findViewById<ConstraintLayout>(ResourceIds.contentLayout).alpha = 1.0f
            }
            else -> {

            }
        }
    }

    private fun showMessage(message: String?) {
        // Null messages from the error stream are ignored.
        message?.let { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
    }

    companion object ExtendCalendarLauncher {
        private const val EXTRA_ID = "extra_id"
        /**
         * Builds the launch intent with the id under EXTRA_ID. The shown code never reads this
         * extra back.
         */
        fun createIntent(context: Context, id: String) =
            Intent(context, ExtendCalendarActivity::class.java).apply {
                putExtra(EXTRA_ID, id)
            }
    }

}
