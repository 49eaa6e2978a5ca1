/*
 * Drives the key screen for the car of one order. It takes the order from the launching intent,
 * binds it to the key view model, and turns LiveData from three view models into UI changes. A
 * long press on the key body asks the view model to open or close the car, and view-state events
 * then switch the screen between loading, open, closed and error looks, animating three arcs. A
 * one-minute RxJava interval advances a parking counter held in parkingSeconds. The parking button
 * shows that counter as time and price, or offers pay parking when the counter is null. Handlers
 * live in the companion object and take the activity as an argument, and onCreate wires them to
 * observers and listeners.
 */
package carsharing.anytime.presentation.key

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import carsharing.anytime.Feature
import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.datasource.entities.ParkingZoneInfo
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.ext.showToast
import carsharing.anytime.ext.toStringOrEmpty
import carsharing.anytime.presentation.ParkingViewController
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.utils.EventObserver
import carsharing.anytime.utils.formatParkingTime
import carsharing.anytime.utils.buildColoredText
import app.liveness2.ProfileViewModel
import app.interactor.ActiveOrderViewModel
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import org.koin.androidx.viewmodel.ext.android.viewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class KeyActivity : BaseActivity() {

    private val orderViewModel by viewModel<ProfileViewModel>()
    private val keyViewModel by viewModel<CarControlViewModel>()
    private val rentViewModel by viewModel<ActiveOrderViewModel>()

    /**
     * Subscription of the running parking interval. It is disposed in startCountdown before a new
     * one is made, and in onStop.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Parking time in seconds. Null means no parking is shown and the button offers pay parking.
     * It is an AtomicLong so tickCountdown can add in place while updateParkingButton reads the
     * current value.
     */
    private var parkingSeconds: AtomicLong? = null

    /**
     * Assigned in onCreate right after setContentView, before any observer or click can reach
     * showStartParkingDialog or showFinishParkingDialog.
     */
    private lateinit var parkingController: ParkingViewController
    /**
     * Starts as the order from the launching intent and is replaced by onOrdersLoaded when a
     * reloaded order matches this car. Its parkingState decides whether opening starts parking and
     * whether closing offers to finish it, and it supplies the price shown.
     */
    private var currentOrder: CurrentOrderData? = null

    companion object Launcher {
        private const val EXTRA_ORDER = "extra_order"

        /**
         * onCreate reads the order back with getSerializable under the same key.
         */
        fun newIntent(context: Context, data: CurrentOrderData) =
            Intent(context, KeyActivity::class.java).also {
                it.putExtra(EXTRA_ORDER, data)
            }

        private fun onParkingZoneChanged(activity: KeyActivity, parkingZone: Pair<ParkingZoneInfo?, Boolean>) {
            // Shows the start-parking dialog when the flag is true or a zone is present. A null
            // zone together with false does nothing.
            if (parkingZone.second || parkingZone.first != null) {
                with(activity) {
                    parkingController.showStartParkingDialog(holder, parkingZone.first, viewModelOf(this).car._id)
                }
            }
        }

        /**
         * onCreate passes the same activity for both parameters. The flash action goes through
         * activity1's key view model, and everything else goes through activity.
         */
        private fun showRentActionsDialog(activity: KeyActivity, activity1: KeyActivity, it: View) {
            val dialog = KeyActionAlertDialog()
            dialog.setActions(
                ActionAlertDialog.Action(activity.getString(R.string.flash),
                    icon = activity.getDrawable(R.drawable.ic_flash)) {
                    viewModelOf(activity1).flashCar() //flash
                },
                ActionAlertDialog.Action(
                    buildColoredText(activity,
                    activity.getString(R.string.cool_soon),
                    activity.getString(R.string.soon), R.color.nextButtonDisabled),
                    icon = activity.getDrawable(R.drawable.ic_cool)) {
                }
            )
            // Choosing this action finishes the key screen.
            dialog.eighthAction = (ActionAlertDialog.Action(activity.getString(R.string.rent_control)) {
                activity.finish()
            })
            dialog.ninthAction = ActionAlertDialog.Action(activity.getString(R.string.back))
            dialog.showOn(activity.supportFragmentManager)

        }

        private fun requestBluetoothSettings(activity: KeyActivity) {
            activity.showBluetoothSettingsDialog()
        }

        /**
         * The current closing flag picks the command: true sends closeCar and false sends openCar.
         * Both branches return true, so the long click counts as consumed.
         */
        private fun onKeyLongClick(activity: KeyActivity, it: View) = if (activity.keyViewModel.closing) {
            activity.keyViewModel.closeCar()
            true
        } else {
            activity.keyViewModel.openCar()
            true
        }

        /**
         * FinishClose leads to the open-car look and FinishOpen to the close-car look. ErrorClose
         * reuses the ready look and ErrorOpen the error look. Null or any other state leaves the
         * screen as it is.
         */
        private fun onKeyViewStateChanged(activity: KeyActivity, state: KeyViewState?) {
            when (state) {
                KeyViewState.LoadingToOpen -> activity.showOpeningState()
                KeyViewState.LoadingToClose -> activity.showClosingState()
                KeyViewState.FinishClose -> activity.showOpenCarState()
                KeyViewState.FinishOpen -> activity.showCloseCarState()
                KeyViewState.ProgressBarShow -> {
                    activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                }
                KeyViewState.ProgressBarHide -> {
                    activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
                KeyViewState.ErrorClose -> activity.showReadyState()
                KeyViewState.ErrorOpen -> activity.showErrorState()
                else -> {}
            }
        }

        /**
         * Vibrates only on true; a false finished value is ignored.
         */
        private fun onVibrateRequested(activity: KeyActivity, v: Boolean) {
            if (v) {
                activity.vibrateDevice()
            }
        }

        private fun onTitleChanged(activity: KeyActivity, title: String?) {
            activity.findViewById<TextView>(R.id.title).text = title
        }

        /**
         * A null message shows no toast.
         */
        private fun onParkingMessage(activity: KeyActivity, message: String?) {
            message?.let { activity.showToast(it) }
        }

        private fun onPayParkingClick(activity: KeyActivity, it: View) {
            // Starts parking for the bound car. The outcome comes back through parkingStarted,
            // which onParkingStarted turns into a counter starting at zero.
            activity.rentViewModel.startParking(viewModelOf(activity).car._id)
        }

        /**
         * Attached to the parking button by updateParkingButton only while a counter exists.
         */
        private fun onParkingTimerClick(activity: KeyActivity, it: View) {
            with(activity) {
                parkingController.showFinishParkingDialog(viewModelOf(this).car._id)
            }
        }

        /**
         * Only subscribed while parkingSeconds is set. startCountdown disposes the old
         * subscription before replacing or clearing the counter, so the !! holds for live ticks.
         */
        private fun tickCountdown(activity: KeyActivity, it: Long?) {
            with(activity) {
                // Each one-minute tick adds 60 seconds to the counter, e.g. a start of 0 shows 60
                // after one tick and 120 after two.
                showParkingTimeAndPrice(parkingSeconds!!.addAndGet(60), !viewModelOf(this).closing)
            }
        }

        /**
         * Without the PARKING feature the button is INVISIBLE, so it is hidden but still takes up
         * its layout space.
         */
        private fun onUserDataChanged(activity: KeyActivity, userData: UserData) {
            activity.findViewById<TextView>(R.id.parkingButton).visibility =
                if (userData.hasFeature(Feature.PARKING)) View.VISIBLE else View.INVISIBLE
        }

        private fun onOrdersLoaded(activity: KeyActivity, list: List<CurrentOrderData>?) {
            // A null list, or one with no order for this car, returns early and leaves
            // currentOrder and the counter untouched. A match replaces currentOrder and restarts
            // the counter from its parking duration, or clears the counter when the order has no
            // parking state.
            val order: CurrentOrderData? = list?.firstOrNull { it.car._id == viewModelOf(activity).car._id }
            order ?: return
            activity.currentOrder = order
            activity.startCountdown(order.parkingState?.duration)
        }

        /**
         * Returns the activity's key view model. The other handlers use it for the bound car id
         * and the closing flag.
         */
        fun viewModelOf(activity: KeyActivity) = with(activity) {
            keyViewModel
        }

        private fun onParkingViewStateChanged(activity: KeyActivity, state: ViewState?) {
            // Normal and finish states hide the progress bar, loading shows it, and null or any
            // other state changes nothing.
            when (state) {
                ViewState.NormalState, ViewState.FinishState -> activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                ViewState.LoadingState -> activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                else -> {}
            }
        }

        private fun onParkingStarted(activity: KeyActivity, started: Boolean) {
            with(activity) {
                // Reloads user state, then starts the counter at 0 seconds when parking began or
                // clears it otherwise. Either way the parking button is redrawn.
                orderViewModel.loadUserState()
                startCountdown(if (started) 0L else null)
            }

        }
    }

    override val statusBarType: TypeStatusBar
        get() = TypeStatusBar.LIGHT

    /**
     * Loading look while the car closes. The progress tint, title and controls turn white, and the
     * arcs shrink to nothing bottom first (1000, 1500 and 2000 ms). The logo and gear icon are
     * hidden, and the key body stays disabled until a finish or error state enables it again.
     */
    private fun showClosingState() {
        findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        collapseView(findViewById(R.id.bottomArc), 1000)
        collapseView(findViewById(R.id.middleArc), 1500)
        collapseView(findViewById(R.id.topArc), 2000)

        findViewById<TextView>(R.id.title).setTextColor(ContextCompat.getColor(this, R.color.white))
        updateParkingButton(true)
        findViewById<TextView>(R.id.customRentCloseControls).setTextColor(
            ContextCompat.getColor(this, R.color.white))
        findViewById<ImageView>(R.id.logo).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.key_body).isEnabled = false
        findViewById<View>(R.id.ivGearShift).visibility = View.GONE
        findViewById<TextView>(R.id.title).text = getString(R.string.closing_car_message)
    }

    /**
     * Loading look while the car opens. Tints turn black and the arcs scale to -100 over 3000,
     * 1500 and 1000 ms, so the top arc finishes first. The key body is disabled and the parking
     * text turns black.
     */
    private fun showOpeningState() {
        findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.MULTIPLY)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        flyOutView(findViewById(R.id.bottomArc), 3000)
        flyOutView(findViewById(R.id.middleArc), 1500)
        flyOutView(findViewById(R.id.topArc), 1000)

        findViewById<ConstraintLayout>(R.id.key_body).isEnabled = false
        findViewById<View>(R.id.ivGearShift).visibility = View.GONE
        findViewById<ImageView>(R.id.logo).visibility = View.GONE
        findViewById<TextView>(R.id.title).setTextColor(ContextCompat.getColor(this, R.color.black))
        updateParkingButton(false)
        findViewById<TextView>(R.id.customRentCloseControls).setTextColor(
            ContextCompat.getColor(this, R.color.black))
        findViewById<TextView>(R.id.title).text = getString(R.string.opening_car_message)
    }

    /**
     * Shown after ErrorClose. It runs the same arc fly-out and black colours as opening, but
     * brings back the key body and gear icon so the user can press again. The progress bar ends
     * hidden.
     */
    private fun showReadyState() {

        findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.MULTIPLY)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        flyOutView(findViewById(R.id.bottomArc), 3000)
        flyOutView(findViewById(R.id.middleArc), 1500)
        flyOutView(findViewById(R.id.topArc), 1000)
        findViewById<ConstraintLayout>(R.id.key_body).isEnabled = true
        findViewById<View>(R.id.ivGearShift).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.logo).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<TextView>(R.id.title).setTextColor(ContextCompat.getColor(this, R.color.black))
        updateParkingButton(false)
        findViewById<TextView>(R.id.customRentCloseControls).setTextColor(
            ContextCompat.getColor(this, R.color.black))
    }

    /**
     * Shown after ErrorOpen. The arcs collapse as when closing and the text turns white, while the
     * gear icon and key body are restored. The progress bar ends hidden.
     */
    private fun showErrorState() {

        findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        collapseView(findViewById(R.id.bottomArc), 1000)
        collapseView(findViewById(R.id.middleArc), 1500)
        collapseView(findViewById(R.id.topArc), 2000)
        findViewById<TextView>(R.id.title).setTextColor(ContextCompat.getColor(this, R.color.white))
        findViewById<TextView>(R.id.customRentCloseControls).setTextColor(
            ContextCompat.getColor(this, R.color.white))
        findViewById<View>(R.id.ivGearShift).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ImageView>(R.id.logo).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.key_body).isEnabled = true
        updateParkingButton(true)
    }

    /**
     * Shown on FinishClose. Sets logo_for_black, grey controls and an enabled key body. If user
     * data is loaded, the order has no parking state and the user has the PARKING feature, it asks
     * rentViewModel to start parking for this car with false as the second argument.
     */
    private fun showOpenCarState() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ImageView>(R.id.logo).setImageResource(R.drawable.logo_for_black)
        findViewById<ImageView>(R.id.logo).visibility = View.VISIBLE
        updateParkingButton(true)
        findViewById<TextView>(R.id.customRentCloseControls).setTextColor(
            ContextCompat.getColor(this, R.color.gray))
        findViewById<ConstraintLayout>(R.id.key_body).isEnabled = true
        findViewById<View>(R.id.ivGearShift).visibility = View.GONE
        findViewById<TextView>(R.id.title).text = getString(R.string.key_car_open_actions)
        orderViewModel.userLiveData.value?.let {
            if (currentOrder?.parkingState == null && it.hasFeature(
                    Feature.PARKING)) rentViewModel.startParking(keyViewModel.car._id, false)
        }

    }

    /**
     * Shown on FinishOpen. Sets the white logo, black controls and an enabled key body. When the
     * order already has a parking state, it offers the finish-parking dialog.
     */
    private fun showCloseCarState() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ImageView>(R.id.logo).setImageResource(R.drawable.logo_for_white)
        findViewById<ImageView>(R.id.logo).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title).text = getString(R.string.key_car_close_actions)

        findViewById<TextView>(R.id.customRentCloseControls).setTextColor(
            ContextCompat.getColor(this, R.color.black))
        findViewById<ConstraintLayout>(R.id.key_body).isEnabled = true
        findViewById<View>(R.id.ivGearShift).visibility = View.GONE
        updateParkingButton(false)
        if (currentOrder?.parkingState != null) {
            parkingController.showFinishParkingDialog(keyViewModel.car._id)
        }
    }

    /**
     * Both calls go to the view's one ViewPropertyAnimator, so width and height shrink to zero
     * together over time milliseconds, starting on the next frame.
     */
    private fun collapseView(view: View, time: Long) {
        view.animate().scaleY(0f).setInterpolator(AccelerateInterpolator()).setDuration(time)
        view.animate().scaleX(0f).setInterpolator(AccelerateInterpolator()).setDuration(time)
    }

    /**
     * Scales both axes to -100 over time milliseconds through the view's animator. The negative
     * factor flips the arc and grows it a hundredfold.
     */
    private fun flyOutView(view: View, time: Long) {
        view.animate().scaleY(-100f).setInterpolator(AccelerateInterpolator()).setDuration(time)
        view.animate().scaleX(-100f).setInterpolator(AccelerateDecelerateInterpolator()).setDuration(time)
    }

    /**
     * Shown for every commandResult event. eighthAction opens the system Bluetooth settings
     * screen, and ninthAction only carries the cancel label.
     */
    private fun showBluetoothSettingsDialog() {
        val dialog = ActionAlertDialog()
        dialog.title = getString(R.string.bluetooth_settings)
        dialog.message = getString(R.string.bluetooth_disabled)
        dialog.eighthAction = (ActionAlertDialog.Action(getString(R.string.open_settings)) {
            startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
        })
        dialog.ninthAction = ActionAlertDialog.Action(getString(R.string.cancel))
        dialog.showOn(supportFragmentManager)
    }

    /**
     * Builds three lines: the finish-parking title, the formatted time and the current price. The
     * first span covers 0 until titleLength, so a 6-character title has indices 0 to 5 coloured
     * white or black. Everything from the first newline to the end is grey.
     */
    private fun showParkingTimeAndPrice(seconds: Long, needWhiteText: Boolean) {
        val builder = SpannableStringBuilder(getString(R.string.parking_finish))
        val titleLength = builder.length
        builder.append('\n')
            .append(formatParkingTime(seconds, this))
            .append('\n')
            .append(currentOrder?.parkingState?.currentPrice.toStringOrEmpty())
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this,
            if (needWhiteText) R.color.white else android.R.color.black)), 0, titleLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.grey)),
            titleLength,
            builder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.parkingButton).text = builder
    }

    /**
     * Disposes any earlier timer first, so only one subscription ever advances parkingSeconds. A
     * null duration leaves no timer, and the button falls back to the pay-parking label.
     */
    private fun startCountdown(duration: Long?) {
        timerDisposable?.dispose()
        // A duration of 0 still creates a counter, so parking that just began shows zero seconds
        // rather than the pay-parking label.
        parkingSeconds = duration?.let { AtomicLong(it) }
        parkingSeconds?.let {
            timerDisposable =
                Observable.interval(1, 1, TimeUnit.MINUTES).observeOn(AndroidSchedulers.mainThread()).subscribe { tickCountdown(this, it) }
        }
        // Always redraws the button, so a cleared counter restores the pay-parking label at once.
        // The text is white while the key view model is not closing.
        updateParkingButton(!keyViewModel.closing)
    }

    /**
     * The parameter picks white text when true and black when false. With a counter, the button
     * shows time and price and a tap offers to finish parking. Without one, it reads pay parking
     * and a tap starts parking.
     */
    private fun updateParkingButton(closing: Boolean) {
        if (parkingSeconds != null) {
            showParkingTimeAndPrice(parkingSeconds!!.get(), closing)
            findViewById<TextView>(R.id.parkingButton).setOnClickListener { onParkingTimerClick(this, it) }
        } else {
            findViewById<TextView>(R.id.parkingButton).text = getString(R.string.pay_parking)
            findViewById<TextView>(R.id.parkingButton).setTextColor(ContextCompat.getColor(this,
                if (closing) android.R.color.white else android.R.color.black))
            findViewById<TextView>(R.id.parkingButton).setOnClickListener { onPayParkingClick(this, it) }
        }
    }

    private fun vibrateDevice() {
        // API 26 and up use a 500 ms one-shot effect, where -1 is
        // VibrationEffect.DEFAULT_AMPLITUDE. Older versions use the plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(
                Context.VIBRATOR_SERVICE) as Vibrator).vibrate(
                VibrationEffect.createOneShot(500, -1))
        } else {
            (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(
                500)
        }
    }

    override fun onBackPressed() {
        // While the key view model reports a command in progress, back presses go to
        // holder.handleBackPress instead of closing the screen.
        if (keyViewModel.commandIssued) {
            holder.handleBackPress(this)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_key)
        // Reads the order passed by newIntent.
        currentOrder = intent.extras?.getSerializable(EXTRA_ORDER) as CurrentOrderData
        parkingController = ParkingViewController(this, supportFragmentManager, rentViewModel)

        findViewById<TextView>(R.id.customRentCloseControls).setOnClickListener { showRentActionsDialog(this, this, it) }
        // Binds the order first. startCountdown then reads keyViewModel.closing to pick the
        // parking button colour.
        currentOrder?.let {
            keyViewModel.bindOrder(it)
            startCountdown(it.parkingState?.duration)
        }
        keyViewModel.statusText.observe(this) { onTitleChanged(this, it) }
        keyViewModel.viewState.observe(this) { onKeyViewStateChanged(this, it) }
        keyViewModel.finished.observe(this) { onVibrateRequested(this, it) }
        // Any commandResult event opens the Bluetooth settings dialog; the lambda ignores the
        // event's content.
        keyViewModel.commandResult.observe(this, EventObserver { requestBluetoothSettings(this) })
        findViewById<ConstraintLayout>(R.id.key_body).setOnLongClickListener { onKeyLongClick(this, it) }
        // When the car starts out in closing mode, the opening look runs first for its arc
        // animation and hidden controls. The closed look then sets the logo, title and button.
        if (keyViewModel.closing) {
            showOpeningState()
            showCloseCarState()
        }
        rentViewModel.parkingStarted().observe(this) { onParkingStarted(this, it) }
        rentViewModel.parkingViewState().observe(this) { onParkingViewStateChanged(this, it) }
        rentViewModel.parkingZone().observe(this) { onParkingZoneChanged(this, it) }
        rentViewModel.parkingMessage().observe(this) { onParkingMessage(this, it) }

        // Order reloads can restart the counter through onOrdersLoaded. User data toggles the
        // parking button's visibility by the PARKING feature.
        orderViewModel.currentOrdersLiveData.observe(this) { onOrdersLoaded(this, it) }
        orderViewModel.userLiveData.observe(this) { onUserDataChanged(this, it) }
    }

    override fun onResume() {
        super.onResume()
        // Reloads user state on every resume. onResume does not call startCountdown itself, so
        // after onStop the counter restarts only through onOrdersLoaded or onParkingStarted.
        orderViewModel.loadUserState()
    }

    override fun onStop() {
        // Stops ticks while the screen is not visible; parkingSeconds keeps its last value.
        timerDisposable?.dispose()
        super.onStop()
    }
}
