/*
 * Drives a multi-step car booking flow: PlaceViewModel owns the current phase and this activity
 * turns each BookingState it emits into a fragment added to the container. onCreate puts the
 * layout inside the base activity's content frame and subscribes to view model and profile
 * LiveData. It then seeds the view model from intent extras (a driver-invite list, or an existing
 * order with its flow code) and sets the starting phase last, once that data is in place. Fragment
 * callbacks hand user choices back to the view model, which re-checks phase requirements and may
 * emit the next state for applyPhase. Back presses go to the view model first; finish events route
 * to other screens through holder.
 */
package carsharing.anytime.presentation.booking

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.base.BaseNavigationActivity
import carsharing.anytime.calendar.Selection
import carsharing.anytime.datasource.entities.DeliveryType
import carsharing.anytime.datasource.entities.Model
import carsharing.anytime.datasource.entities.PackageItem
import carsharing.anytime.datasource.entities.SendData
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.profile.DriverInvite
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.request.BusinessType
import carsharing.anytime.ext.showToast as toast
import carsharing.anytime.presentation.booking.map.CarsMapFragment
import carsharing.anytime.presentation.booking.newcalendar.NewCalendarFragment
import carsharing.anytime.presentation.booking.packages.PackagesFragment
import carsharing.anytime.presentation.booking.packages.PackagesFragment2
import carsharing.anytime.presentation.booking.pickup_now.PickupNowFragment
import carsharing.anytime.presentation.booking.places.BookingPhase
import carsharing.anytime.presentation.booking.places.FinishBookingType
import carsharing.anytime.presentation.booking.places.vm.PlaceViewModel
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.utils.EventObserver
import carsharing.anytime.utils.UpdateVersionManager
import com.google.android.material.snackbar.Snackbar
import state.BookingState as PhaseTransition
import org.joda.time.format.DateTimeFormat
import org.koin.androidx.viewmodel.ext.android.viewModel
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

/**
 * Implements the listener interfaces of the fragments that createFragmentForPhase builds, so their
 * callbacks land here and are forwarded to placeViewModel.
 */
class PlaceActivity : BaseNavigationActivity(),
    PackagesFragment2.Listener,
    PackagesFragment.Listener,
    NewCalendarFragment.ReplaceCarNavigator,
    CarsMapFragment.BackPressedListener,
    PickupNowFragment.FragmentListener {

    /**
     * Provided by Koin and tied to this activity, so it outlives configuration changes together
     * with the phase it holds.
     */
    private val placeViewModel: PlaceViewModel by viewModel()

    init {
        DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    }

    /**
     * Both permissions must be granted before onSelectionConfirmed lets the flow move past the
     * calendar.
     */
    private val locationPermissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    )

    override val statusBarType: TypeStatusBar get() {
        return TypeStatusBar.LIGHT
    }

    /**
     * Type of the fragment last shown, null until the first phase is applied; applyPhase compares
     * against it so a repeated state for the same phase does not stack a duplicate fragment.
     */
    private var currentFragmentType: PlaceFragmentType? = null

    /**
     * goBackPhase returning true means the view model handled the step itself; otherwise pop a
     * fragment, or finish when only the first fragment remains, since popping it would leave an
     * empty container.
     */
    override fun onBackPressed() {
        if (!placeViewModel.goBackPhase()) {
            if (supportFragmentManager.backStackEntryCount > 1) {
                super.onBackPressed()
            } else {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the content frame as root attaches the inflated layout inside the base
        // activity's frame.
        layoutInflater.inflate(
                R.layout.activity_place,
                findViewById<FrameLayout>(ResourceIds.contentFrame)
        )
        placeViewModel.errorMessage.observe(this, toastObserver)
        placeViewModel.locationWarning.observe(this, snackbarObserver)
        placeViewModel.finishEvent.observe(this, finishBookingObserver)
        placeViewModel.bookingState.observe(this, phaseObserver)
        placeViewModel.viewState.observe(this) { updateLoading(it) }
        placeViewModel.driverInviteEvent.observe(this, driverInviteObserver)
        placeViewModel.bookingDoneEvent.observe(this, driverInviteApprovedObserver)
        placeViewModel.invitesEmptyEvent.observe(this, driverInvitesHandledObserver)
        profileViewModel.loadUserData()
        profileViewModel.userLiveData.observe(this) { updateUserBalance(it) }
        profileViewModel.finesLiveData.observe(this) { onUnpaidBillsChanged(it) }

        // A non-empty invite list wins: the order extras are then ignored even if present, and the
        // flow code stays as the view model had it.
        val invites = intent.getParcelableArrayListExtra<DriverInvite>("extra_multi_driver_list")
        if (invites != null && invites.isNotEmpty()) {
            placeViewModel.addInvites(invites)
        } else if (intent.hasExtra("extra_type")) {
            // Whenever extra_type is present, extra_data must hold a SendData, as newOrderIntent
            // guarantees; otherwise this cast throws.
            placeViewModel.restoreSendData(intent.getParcelableExtra<Parcelable>("extra_data") as SendData)
            placeViewModel.flowCode = intent.getIntExtra("extra_type", 0)
            placeViewModel.token = intent.getStringExtra("order_id")
            placeViewModel.setOriginalSendData(intent.getParcelableExtra("old_order"))
        }
        // Flow code 98 starts straight at the map phase; every other case, including no flow code,
        // starts at model selection.
        if (placeViewModel.flowCode == 98) {
            placeViewModel.setPhase(BookingPhase.PLACE)
        } else {
            placeViewModel.setPhase(BookingPhase.MODEL)
        }
    }

    /**
     * With clearBackStack the top entry is popped and targetType recorded without adding anything,
     * so the entry beneath must already show that phase. Otherwise a fragment is added only when
     * the type changes; if createFragmentForPhase returns null, nothing is added and
     * currentFragmentType stays. Example: PACKAGE arriving before a car model is loaded leaves
     * ModelSelection on screen.
     */
    private fun applyPhase(phase: PhaseTransition) {
        val targetType = phase.phase.toFragmentType()

        if (phase.clearBackStack) {
            supportFragmentManager.popBackStack()
            currentFragmentType = targetType
        } else if (currentFragmentType != targetType &&  !phase.clearBackStack) {
            createFragmentForPhase(phase.phase)?.let {
                supportFragmentManager.beginTransaction()
                        .add(R.id.container, it)
                        .addToBackStack(targetType.toString())
                        .commit()
                currentFragmentType = targetType
            }
        }
    }

    /**
     * PLACE and CONTRACT both fall into else and map to PlaceMap.
     */
    private fun BookingPhase.toFragmentType(): PlaceFragmentType = when (this) {
        BookingPhase.MODEL -> PlaceFragmentType.ModelSelection
        BookingPhase.PACKAGE -> PlaceFragmentType.PackageSelection
        BookingPhase.DATE -> PlaceFragmentType.Calendar
        BookingPhase.PICKUP_NOW -> PlaceFragmentType.PickupNow
        else -> PlaceFragmentType.PlaceMap
    }

    /**
     * Returns null when a phase's required data is not loaded yet, or for CONTRACT, which has no
     * fragment here.
     */
    private fun createFragmentForPhase(phase: BookingPhase): Fragment? = when (phase) {
        BookingPhase.MODEL -> PackagesFragment2.newInstance(intent.hasExtra("extra_type"))
        BookingPhase.PACKAGE -> placeViewModel.carModel.value?.let { model ->
            PackagesFragment.newInstance(model)
        }
        BookingPhase.DATE -> {
            val item = placeViewModel.packageItem.value
            val model = placeViewModel.carModel.value
            if (item == null || model == null) {
                null
            } else {
                NewCalendarFragment.createWithPackage(model, item)
            }
        }
        BookingPhase.PICKUP_NOW -> PickupNowFragment.newInstance()
        // sendData.carModel must be set before the PLACE phase, or the non-null assertion throws.
        BookingPhase.PLACE -> CarsMapFragment.newInstance(
                placeViewModel.sendData.carModel!!._id,
                placeViewModel.sendData.packageId,
                placeViewModel.sendData.start_date_format,
                placeViewModel.sendData.end_date_format,
                placeViewModel.sendData.deliveryType == DeliveryType.PICKUP
        )
        BookingPhase.CONTRACT -> null
    }

    private fun hasLocationPermission(): Boolean =
            EasyPermissions.hasPermissions(this, *locationPermissions)

    /**
     * Forwarding to EasyPermissions lets it dispatch the result to this activity's permission
     * callbacks. Only a grant for this request code resumes the flow that onSelectionConfirmed
     * paused; a denial leaves the user on the calendar.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        if (requestCode == RC_LOCATION_PERMISSION && hasLocationPermission()) {
            placeViewModel.checkPhaseRequirements()
        }
    }

    /**
     * Reloads profile data on return to this activity so balance, fines and update info are
     * refreshed; onCreate covers the first start.
     */
    override fun onRestart() {
        super.onRestart()
        profileViewModel.loadUserData()
    }

    override fun onResume() {
        super.onResume()
        showAppUpdateIfNeeded()

    }

    /**
     * Runs from onResume and again when user data arrives, because the data may not be loaded yet
     * at resume. updateDialogShown is set only for a non-forced update, so a forced update is
     * re-checked on every call.
     */
    private fun showAppUpdateIfNeeded() {
        val userData = profileViewModel.userLiveData.value ?: return
        val update = userData.shouldUserUpdateApp
        if (update != null
                && !updateDialogShown) {
            UpdateVersionManager.handleVersionCheck(this, update)
            if (update.versionUpdate && !update.force) {
                updateDialogShown = true
            }
        }
    }

    /**
     * Null and any other state leave the progress bar as it is.
     */
    private fun updateLoading(state: ViewState?) {
        when (state) {
            ViewState.LoadingState -> findViewById<ProgressBar>(ResourceIds.progressBar).visibility =
                    View.VISIBLE
            ViewState.NormalState -> findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.GONE
            else -> Unit
        }
    }


    /**
     * Any non-empty list shows the dialog; null and empty lists are ignored.
     */
    private fun onUnpaidBillsChanged(unpaid: List<*>?) {
        if (unpaid != null && unpaid.isNotEmpty()) {
            showUnpaidFinesDialog()
        }
    }

    private fun showUnpaidFinesDialog() {
        val resources = resources
        val alertDialog = ActionAlertDialog()
        alertDialog.message = resources.getString(R.string.unpaid_bills)
        alertDialog.note = resources.getString(R.string.pay_fines_to_rent_car)
        alertDialog.eighthAction = ActionAlertDialog.Action(resources.getString(R.string.make_payment))
                { holder.openFinesPayment(this@PlaceActivity) }
        // Dismissing advances the phase whether or not the payment action was chosen.
        alertDialog.dismissListener = { placeViewModel.advancePhase() }
        alertDialog.showOn(supportFragmentManager)
    }

    /**
     * B2C users are charged from their own balance, everyone else from the company balance; a
     * missing amount becomes 0. Example: a business user whose companyActualBalance is null gets
     * 0.
     */
    private fun updateUserBalance(data: UserData) {
        val balance = if(data.businessType == BusinessType.Type.B2C.value) {
            data.balance?.amount
        } else data.companyActualBalance?.amount
        TokenHolder.userAccountBalance = balance ?: 0
        showAppUpdateIfNeeded()
    }

    /**
     * Both buttons act on the same requestId: positive loads the car model, negative loads car
     * details. The note is set only when the manufacturer name exists, and cancelling steps back
     * exactly as the back key does.
     */
    private val driverInviteObserver = EventObserver<DriverInvite> { invite ->
        resources?.run {
            val alertDialog = ActionAlertDialog()
            val requestId = invite.requestId.orEmpty()
            alertDialog.title = getString(R.string.driver_invite_dialog_title)
            invite.order?.car?.manufacturer?.name?.let { alertDialog.note = it }
            alertDialog.eighthAction = ActionAlertDialog.Action(getString(R.string.driver_invite_dialog_positive_button_text)) {
                placeViewModel.loadCarModel(requestId)
            }
            alertDialog.ninthAction = ActionAlertDialog.Action(getString(R.string.driver_invite_dialog_negative_button_text)) {
                placeViewModel.loadCarDetails(requestId)
            }
            alertDialog.cancelListener = { onBackPressed() }
            alertDialog.showOn(supportFragmentManager)
        }
    }

    /**
     * The button and cancel both call retryInvites, so this dialog cannot be closed without moving
     * on to the next invite.
     */
    private val driverInviteApprovedObserver = EventObserver<Unit> {
        resources?.run {
            val alertDialog = ActionAlertDialog()
            alertDialog.title = getString(R.string.driver_invite_approved_dialog_title)
            alertDialog.eighthAction = ActionAlertDialog.Action(getString(R.string.add_driver_request_sent_dialog_button)) {
                placeViewModel.retryInvites()
            }
            alertDialog.cancelListener = {
                placeViewModel.retryInvites()
            }
            alertDialog.showOn(supportFragmentManager)
        }
    }

    /**
     * Once no invites remain, the user is sent to active orders.
     */
    private val driverInvitesHandledObserver = EventObserver<Unit> {
        holder.openActiveOrders(this)
    }

    private val toastObserver = Observer<String> { text -> showToast(text) }

    private fun showToast(text: String?) {
        text?.let { toast(it) }
    }

    private val snackbarObserver = Observer<String?> { text -> showSnackbar(text) }

    private fun showSnackbar(text: String?) {
        text?.let {
            Snackbar.make(findViewById<ConstraintLayout>(ResourceIds.rootLayout), it, Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * SPLASH and FINISH leave the booking flow; PAYMENT picks its target by whether a flow code
     * exists.
     */
    private val finishBookingObserver = EventObserver<FinishBookingType> { type ->
        when (type) {
            FinishBookingType.SPLASH -> holder.openActiveOrders(this)
            FinishBookingType.FINISH -> finish()
            FinishBookingType.PAYMENT -> {
                // A flow code is set only when the activity was opened with newOrderIntent, so
                // this branch pays for a changed order using the order token.
                placeViewModel.flowCode?.let {
                    holder.openPayment(
                        this,
                        placeViewModel.sendData,
                        placeViewModel.flowCode,
                        placeViewModel.token,
                        placeViewModel.sendData.packageId
                    )
                } ?: run {
                    // A new booking: the analytics event is sent before navigation, and a package
                    // must already be selected or the assertion throws.
                    analytics.send(analyticsTracker.bookingConfirmationToPaymentScreen())
                    holder.openOrderDone(this, placeViewModel.sendData, placeViewModel.packageItem.value!!.id)
                }
            }
            else -> Unit
        }
    }

    private val phaseObserver = Observer<PhaseTransition> { applyPhase(it) }

    /**
     * Each choice is stored first, then checkPhaseRequirements decides whether the next phase can
     * be emitted.
     */
    override fun onModelChosen(model: Model) {
        placeViewModel.selectCategoryModel(model)
        placeViewModel.checkPhaseRequirements()
    }

    override fun onPackageClicked(item: PackageItem) {
        placeViewModel.selectPackage(item)
        placeViewModel.checkPhaseRequirements()
    }

    /**
     * Only updates the selection; the phase is not re-checked here.
     */
    override fun onCarSelected(text: String) {
        placeViewModel.selectModelById(text)
    }

    /**
     * The selection is stored before the permission check, so it survives the prompt; after a
     * grant, onRequestPermissionsResult re-checks requirements instead of this method.
     */
    override fun onSelectionConfirmed(selection: Selection, daysCount: Int) {
        placeViewModel.applySelection(selection, daysCount)
        if (!hasLocationPermission()) {
            EasyPermissions.requestPermissions(
                    PermissionRequest.Builder(this, RC_LOCATION_PERMISSION, *locationPermissions)
                            .setRationale("Для корректной работы приложения нужно разрешение на отслеживание местоположения")
                            .setPositiveButtonText("OK")
                            .setTheme(R.style.LocationAlertDialog)
                            .build()
            )
            return
        }
        placeViewModel.checkPhaseRequirements()

    }


    /**
     * The pickup-now fragment gets a white status bar while attached; detaching restores the LIGHT
     * style that statusBarType declares.
     */
    override fun onFragmentAttached() {
        applyStatusBarStyle(TypeStatusBar.WHITE)
    }

    override fun onFragmentDetached() {
        applyStatusBarStyle(TypeStatusBar.LIGHT)
    }

    /**
     * The back arrow of the map fragment toggles the navigation drawer instead of navigating back.
     */
    override fun onBackRequested() {
        with(ResourceIds.drawerLayout) {
            if (findViewById<DrawerLayout>(this).isDrawerOpen(Gravity.START))
                findViewById<DrawerLayout>(this).closeDrawers()
            else
                findViewById<DrawerLayout>(this).openDrawer(Gravity.START)
        }
    }

    override fun onOrderRequested() {
        placeViewModel.pickUpNow()
    }

    companion object {
        /**
         * Lets onRequestPermissionsResult tell this activity's location request apart from others.
         */
        private const val RC_LOCATION_PERMISSION = 124

        /**
         * Kept in the companion object, so it holds for the whole process and stops the same
         * update prompt from reappearing in each new instance of this activity.
         */
        private var updateDialogShown: Boolean = false

        fun newIntent(context: Context): Intent = Intent(context, PlaceActivity::class.java)

        /**
         * Supplies the extras that onCreate reads for changing an existing order: data, flow code,
         * order token and the order before changes.
         */
        fun newOrderIntent(
            context: Context,
            sendData: SendData,
            flowCode: Int,
            token: String,
            originalOrder: SendData
        ): Intent =
            Intent(context, PlaceActivity::class.java).apply {
                putExtra("extra_data", sendData)
                putExtra("extra_type", flowCode)
                putExtra("order_id", token)
                putExtra("old_order", originalOrder)
            }

        /**
         * The drivers are copied into an ArrayList to fill the list extra that onCreate reads
         * first.
         */
        fun newMultiDriverIntent(context: Context, drivers: List<DriverInvite>): Intent = Intent(context, PlaceActivity::class.java)
            .putExtra("extra_multi_driver_list", ArrayList(drivers))
    }

    /**
     * One value per distinct fragment; applyPhase compares these, not phases, to decide whether a
     * new fragment is needed.
     */
    private enum class PlaceFragmentType {
        PlaceMap,
        ModelSelection,
        PackageSelection,
        Calendar,
        PickupNow,
    }
}
