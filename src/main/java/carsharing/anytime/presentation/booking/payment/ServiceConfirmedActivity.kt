/*
 * A confirmation screen for a purchased car service. createIntent packs a title, a description, an
 * optional date and an optional button label. createIntentForServiceType derives those texts and a
 * formatted date from the service type and also stores the type. onCreate reads the extras back:
 * it sends an analytics event for washing, shows the date view only when a date is present, fills
 * the title and description, and replaces the button text only when a label is given. The button
 * closes the screen and notifies holder.
 */
package carsharing.anytime.presentation.booking.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.datasource.entities.CarServiceType
import carsharing.anytime.presentation.entities.TypeStatusBar
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class ServiceConfirmedActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_service_confirmed)
        // Intents built with createIntent alone carry no type, so this reads null and no event is
        // sent.
        with(intent.getSerializableExtra(EXTRA_SERVICE_TYPE)) {
            if (this == CarServiceType.WASHING) analytics.send(analyticsTracker.carWashPurchasedScreen())
        }
        // The date view becomes VISIBLE only when a date extra exists. Otherwise it keeps the
        // visibility set in the layout.
        intent.getStringExtra(EXTRA_SERVICE_CONFIRM_DATE)?.let {
            findViewById<TextView>(ResourceIds.carServiceConfirmationDateTV).apply {
                visibility = View.VISIBLE
                text = it
            }
        }
        findViewById<TextView>(ResourceIds.carServiceConfirmationTitleTV).text =
                intent.getStringExtra(EXTRA_SERVICE_CONFIRM_TITLE)
        findViewById<TextView>(ResourceIds.carServiceConfirmationDescriptionTV).text =
                intent.getStringExtra(EXTRA_SERVICE_CONFIRM_DESCRIPTION)
        // Without a label extra, the button keeps its text from the layout.
        intent.getStringExtra(EXTRA_SERVICE_CONFIRM_BTN)?.let { findViewById<Button>(ResourceIds.confirmServiceBtn).text = it }
        findViewById<Button>(ResourceIds.confirmServiceBtn).setOnClickListener {
            // finish only schedules the close, so the callback below still runs with this activity
            // as its argument.
            finish()
            holder.onServiceConfirmed(this@ServiceConfirmedActivity)
        }
    }

    override val statusBarType get() = TypeStatusBar.LIGHT

    companion object {
        private const val EXTRA_SERVICE_TYPE = "extra_service_type"
        private const val EXTRA_SERVICE_CONFIRM_TITLE = "extra_service_confirm_title"
        private const val EXTRA_SERVICE_CONFIRM_DESCRIPTION = "extra_service_confirm_description"
        private const val EXTRA_SERVICE_CONFIRM_DATE = "extra_service_confirm_date"
        private const val EXTRA_SERVICE_CONFIRM_BTN = "extra_service_confirm_btn"

        fun createIntent(
            context: Context,
            title: String,
            description: String,
            date: String? = null,
            btn: String? = null
        ): Intent {
            return Intent(context, ServiceConfirmedActivity::class.java).apply {
                putExtra(EXTRA_SERVICE_CONFIRM_TITLE, title)
                putExtra(EXTRA_SERVICE_CONFIRM_DESCRIPTION, description)
                // A null date or label is stored as a null extra, so getStringExtra returns null
                // in onCreate and the optional views are left unchanged.
                putExtra(EXTRA_SERVICE_CONFIRM_DATE, date)
                putExtra(EXTRA_SERVICE_CONFIRM_BTN, btn)
            }
        }

        fun createIntentForServiceType(context: Context, time: DateTime, type: CarServiceType): Intent {
            // Because this when is used as a value without an else branch, it must cover every
            // CarServiceType. Adding a type therefore requires a branch here and in the date
            // selection below.
            val (title, description) = when (type) {
                CarServiceType.WASHING ->
                    context.getString(R.string.washing_title) to
                        context.getString(R.string.washing_description)
                CarServiceType.UNLIMITED_MILEAGE ->
                    context.getString(R.string.unlimited_mileage_title) to
                        context.getString(R.string.unlimited_mileage_description)
                CarServiceType.CAR_REPLACE ->
                    context.getString(R.string.car_replace_title) to
                        context.getString(R.string.car_replace_description)
            }
            // Converts to the device's default zone before formatting, so the shown time is local.
            // For example, 10:00 UTC appears as 13:00 in a UTC+3 zone.
            val reservationDate = time.toDateTime(DateTimeZone.getDefault())
            val date = when (type) {
                // Washing and car replace pass the day with full month name ("dd MMMM") and the
                // 24-hour time ("HH:mm") as two separate arguments into the
                // service_confirmation_dates string resource.
                CarServiceType.WASHING, CarServiceType.CAR_REPLACE -> {
                    context.getString(
                        R.string.service_confirmation_dates,
                        reservationDate.toLocalDate().toString(DateTimeFormat.forPattern("dd MMMM")),
                        reservationDate.toLocalTime().toString(DateTimeFormat.forPattern("HH:mm"))
                    )
                }
                // Unlimited mileage uses a single string of day, full month name, year and 24-hour
                // time, with no surrounding resource text.
                CarServiceType.UNLIMITED_MILEAGE -> {
                    reservationDate.toString(DateTimeFormat.forPattern("dd MMMM yyyy HH:mm"))
                }
            }
            // The type extra is added only on this path. It is what lets onCreate recognize
            // washing and send its analytics event.
            return createIntent(context, title, description, date).apply {
                putExtra(EXTRA_SERVICE_TYPE, type)
            }
        }
    }
}
