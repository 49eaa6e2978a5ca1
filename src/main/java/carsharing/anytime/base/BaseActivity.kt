/*
 * Base for the app's activities. On creation it builds a per-activity presenter and window helper,
 * then styles the status bar from the subclass's statusBarType. The remaining methods are contact
 * and sharing actions that start external apps through intents: email with order and device
 * details, the dialer, messaging links and the share sheet. There is also a dp-to-pixel helper.
 * The view model and both analytics objects come lazily from Koin, and buildEmailBody relies on
 * computeDurationDays for each order.
 */
package carsharing.anytime.base

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import carsharing.anytime.R
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.datasource.entities.Schedule
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.utils.ActivityHelper
import androidx.core.content.pm.PackageInfoCompat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import presenter.ActiveOrdersPresenter
import pub.devrel.easypermissions.EasyPermissions
import ru.belnolor.analytics.Analytics
import viewmodel.ActivityViewModel

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var windowHelper: ActivityHelper
    /**
     * A new presenter is made on every onCreate, so each activity instance and each recreation
     * gets its own. The same lateinit rule as windowHelper applies.
     */
    protected lateinit var holder: ActiveOrdersPresenter

    /**
     * Resolved by Koin on first access and tied to this activity's lifecycle.
     */
    val viewModel: ActivityViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        holder = ActiveOrdersPresenter()
        windowHelper = ActivityHelper(this)

        // Clearing translucency and letting the window draw system bar backgrounds are needed for
        // the statusBarColor set in applyStatusBarStyle to take effect.
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // This runs inside the base onCreate, so a subclass's statusBarType must not depend on
        // state it sets up after calling super.onCreate. For NULL, requestWindowFeature also
        // requires this to happen before setContentView.
        applyStatusBarStyle(statusBarType)
    }

    /**
     * Chosen by each subclass and read once during onCreate.
     */
    abstract val statusBarType: TypeStatusBar

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so EasyPermissions can dispatch its grant and deny callbacks on this
        // activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    open fun sendEmail(subject: String, userData: UserData?, listOfOrders: List<CurrentOrderData>?) {
        // The mailto selector limits the chooser to email apps, while the ACTION_SEND intent below
        // carries the recipient, subject and body.
        val emailSelectorIntent = Intent(Intent.ACTION_SENDTO)
        emailSelectorIntent.data = Uri.parse("mailto:")

        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(applicationContext.getString(R.string.owner_mail)))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        emailIntent.putExtra(Intent.EXTRA_TEXT, buildEmailBody(userData, listOfOrders))
        emailIntent.selector = emailSelectorIntent

        startActivity(Intent.createChooser(emailIntent, getString(R.string.write_mail)))
    }

    /**
     * Prepare email body
     *
     * @return string with text of email.
     */
    open fun buildEmailBody(userData: UserData?, listOfOrders: List<CurrentOrderData>?): String {
        var orders = ""
        val packageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
        // Builds one formatted block per order, numbered from 1. A null list leaves the orders
        // section empty, and a missing user name or phone becomes an empty string. Each
        // substring(0, 10) keeps the leading yyyy-MM-dd part, so every date string must be at
        // least ten characters long.
        listOfOrders?.forEachIndexed { i, order ->
            orders += getString(
                R.string.email_order_info_fmt,
                i + 1,
                order._id,
                order.car.licensePlate,
                order.car.manufacturer.name,
                userData?.profile?.name ?: "",
                userData?.phone ?: "",
                order.createdAt.substring(0, 10),
                order.schedule.start.substring(0, 10),
                order.schedule.end.substring(0, 10),
                order.actualStart?.substring(0, 10) ?: "",
                order.actualEnd?.substring(0, 10) ?: "",
                order.cost.amount,
                computeDurationDays(order.schedule),
                order.status.toString()
            )
        }

        // Wraps the order blocks with the app version name and long version code, plus the device
        // manufacturer, model and OS release.
        return getString(
            R.string.email_body,
            orders,
            packageInfo.versionName,
            PackageInfoCompat.getLongVersionCode(packageInfo),
            Build.MANUFACTURER,
            Build.MODEL,
            Build.VERSION.RELEASE
        )
    }

    open fun callSupport() {
        // ACTION_DIAL only fills in the number; the user still has to place the call.
        val supportPhone = "+75550000000"
        // Opening the dialer needs no runtime permission.
        startActivity(
            Intent(Intent.ACTION_DIAL).setData(
                Uri.parse("tel:$supportPhone")
            )
        )
    }

    open fun sendB2bEmail() {
        // Uri.fromParts puts the address into the mailto URI, so only apps that handle mailto are
        // offered. If none exists, the exception is caught and nothing is shown.
        val intent = Intent(
            Intent.ACTION_SENDTO,
            Uri.fromParts("mailto", applicationContext.getString(R.string.b2b_anytime_email), null)
        )
        intent.putExtra(Intent.EXTRA_SUBJECT, applicationContext.getString(R.string.b2b_email_title))
        intent.putExtra(Intent.EXTRA_TEXT, applicationContext.getString(R.string.b2b_email_body))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No email application is available to handle the request.
        }
    }

    open fun openWhatsApp(): Result<Unit> {
        // Failures such as a missing app come back as Result.failure instead of being thrown,
        // which leaves the reaction to the caller.
        return runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/75550000000")))
        }
    }

    open fun openTelegramChannel(): Result<Unit> {
        val uri = Uri.parse("https://t.me/sample_helpdesk_bot")
        // Same Result contract as openWhatsApp.
        return runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    open fun shareApp() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.share_with_colleague_text))
        sendIntent.type = "text/plain"
        // Not wrapped in a chooser or a try block, so the system picks the handler for plain text.
        startActivity(sendIntent)
    }

    open fun openTelegramBot(): Result<Unit> {
        val uri = Uri.parse("https://t.me/sample_rental_bot")

        // Same Result contract as openWhatsApp; only the target URI differs.
        return runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    /**
     * Scales by display density; for example, 16 dp at density 2.0 gives 32f.
     */
    open fun dpToPx(dp: Int): Float = dp * resources.displayMetrics.density

    /**
     * Whole days between the scheduled start and end.
     */
    private fun computeDurationDays(schedule: Schedule): Int {
        // The pattern expects timestamps with milliseconds and a literal trailing Z. A string that
        // does not match makes parse throw ParseException.
        val formatter = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.getDefault()
        )
        val dateFrom = formatter.parse(schedule.start)!!
        val dateTo = formatter.parse(schedule.end)!!
        // The difference is truncated to whole days, so a span of 36 hours gives 1.
        return TimeUnit.DAYS.convert(dateTo.time - dateFrom.time, TimeUnit.MILLISECONDS).toInt()
    }

    protected fun applyStatusBarStyle(statusBar: TypeStatusBar) {
        // LIGHT and DARK share the toolbar colour. NULL sets no colour and instead hides the title
        // and goes fullscreen.
        when (statusBar) {
            TypeStatusBar.LIGHT, TypeStatusBar.DARK -> {
                this.window.statusBarColor = ContextCompat.getColor(this, R.color.toolbarColor)
            }

            TypeStatusBar.NULL -> {
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }

            TypeStatusBar.WHITE -> {
                this.window.statusBarColor = ContextCompat.getColor(this, R.color.white)
            }
        }
    }

    /**
     * Both analytics objects are resolved lazily from Koin on first access.
     */
    val analyticsTracker: AnalyticEvents by inject()

    val analytics: Analytics by inject()
}
