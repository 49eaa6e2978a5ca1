/*
 * Shows one of the user's current rentals, chosen by the position passed to newInstance: the car's
 * model, location, plate and end time, and either its mileage balance or its fuel level. Two
 * activity-scoped view models supply the user state and the order list, and two fragment-scoped
 * ones handle extra services, the end of the rent and parking. onCreateView wires event observers
 * and the parking controller; onViewCreated binds the order and registers data observers;
 * setupOrderViews rebinds the service-dependent parts whenever the orders update. Buttons and the
 * rent control sheet open ActionAlertDialog instances whose callbacks go back into the view models
 * or open screens through the presenter.
 */
package carsharing.anytime.presentation.finish

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import carsharing.anytime.Feature
import carsharing.anytime.PushAction
import carsharing.anytime.R
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.datasource.entities.CarReplaceService
import carsharing.anytime.datasource.entities.CarServiceOrderRequest
import carsharing.anytime.datasource.entities.CarServiceType
import carsharing.anytime.datasource.entities.EndRentEstimation
import carsharing.anytime.datasource.entities.InRentResponse
import carsharing.anytime.datasource.entities.PaymentDetails
import carsharing.anytime.datasource.entities.PropertyType
import carsharing.anytime.datasource.entities.ServiceOrderStatus
import carsharing.anytime.datasource.entities.UnlimitedMilageStatus
import carsharing.anytime.datasource.entities.UnlimitedMileageService
import carsharing.anytime.datasource.entities.UnlimitedMileageServiceItem
import carsharing.anytime.datasource.entities.WashingService
import carsharing.anytime.datasource.entities.profile.LastSecurityTaskStatus
import carsharing.anytime.datasource.entities.profile.RentArea
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.entities.splash.CancellationPenalty
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.datasource.response.ErrorResponse
import carsharing.anytime.ext.formatLocation
import carsharing.anytime.ext.loadImage
import carsharing.anytime.ext.showToast
import carsharing.anytime.ext.toStringOrEmpty
import carsharing.anytime.presentation.ParkingViewController
import carsharing.anytime.presentation.camera.CameraActivity
import carsharing.anytime.presentation.entities.BookingServiceDto
import carsharing.anytime.utils.EventObserver
import carsharing.anytime.utils.ImageUtils
import carsharing.anytime.utils.formatParkingTime
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import presenter.ActiveOrdersPresenter
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.liveness2.ProfileViewModel
import app.interactor.OrderViewModel as ActiveOrdersViewModel
import app.interactor.CarsInteractor as CarServicesViewModel
import app.interactor.ActiveOrderViewModel as ParkingViewModel
import ru.belnolor.analytics.Analytics

/**
 * Must be built through newInstance so that the arguments carry the order position. Without
 * ARG_POSITION, both onActivityCreated and onViewCreated return early and nothing is bound.
 */
class ActiveOrderFragment : Fragment() {
    private var rootView: View? = null

    private val analyticsTracker: AnalyticEvents by inject()
    private val analytics: Analytics by inject()

    /**
     * Shared by the parking message stream and the car key state stream. Both show their text as a
     * toast, and only while a context exists.
     */
    private val toastObserver = Observer<String> { showToast(it) }
    /**
     * Bound to the parking-started stream. Any result, whether true, false or null, reloads the
     * user state in the same way.
     */
    private val refreshObserver = Observer<Boolean> { refreshUserData(it) }

    /**
     * Scoped to the host activity, so the user state, the current orders and the service-cancel
     * events are shared with other fragments of that activity.
     */
    private val rentViewModel: ProfileViewModel by sharedViewModel()
    /**
     * Also activity-scoped and created with the activity as a parameter. It holds the order list
     * that this fragment indexes by position.
     */
    private val orderViewModel: ActiveOrdersViewModel by sharedViewModel { parametersOf(requireActivity()) }

    /**
     * Fragment-scoped view models, created anew for each page instance.
     */
    private val serviceViewModel: CarServicesViewModel by viewModel()
    private val mileageViewModel: ParkingViewModel by viewModel()

    /**
     * The order shown on this page. It is replaced from three places: the first read in
     * onViewCreated, the shared orders LiveData and getOrdersUpdated. Most methods dereference it
     * with !!, so one of those must have run first.
     */
    private var currentOrder: CurrentOrderData? = null

    private val router = ActiveOrdersPresenter()

    /**
     * Created in onCreateView. The push handling and the parking dialogs use it with !!, so they
     * depend on that call having happened.
     */
    private var parkingController: ParkingViewController? = null

    /**
     * Holds the car image loads and the drive-state stream and is cleared with the view. The
     * parking timer is kept apart in orderDisposable, so it can be restarted on each rebind
     * without touching these.
     */
    private val disposables = CompositeDisposable()
    private var orderDisposable: Disposable? = null

    /**
     * Registered only for the washing suggestion push. onUserDataChanged removes it on its first
     * value, so the rent control dialog opens only once.
     */
    private val userDataObserver = Observer<UserData> { onUserDataChanged(it) }

    /**
     * Shown each time the payment success event fires, as wired in onCreateView. It has a single
     * button that only closes it.
     */
    private val multiDriverObserver = EventObserver<Unit> {
        context?.let {
            ActionAlertDialog().apply {
                title = it.getString(R.string.add_driver_request_sent_dialog_title)
                eighthAction = (
                    ActionAlertDialog.Action(
                        it.getString(R.string.add_driver_request_sent_dialog_button)
                    )
                )
            }.showOn(childFragmentManager)
        }
    }

    /**
     * Bound to the dismiss event in onCreateView. The positive button runs
     * onExtendRentAreaConfirmed; the negative one only closes the dialog.
     */
    private val extendRentAreaObserver = EventObserver<Unit> {
        context?.let {
            ActionAlertDialog().apply {
                title = it.getString(R.string.extended_rent_area_dialog_title)
                eighthAction = (
                    ActionAlertDialog.Action(
                        it.getString(R.string.extended_rent_area_dialog_positive_button),
                        callback = ::onExtendRentAreaConfirmed
                    )
                )
                ninthAction = (
                    ActionAlertDialog.Action(
                        it.getString(R.string.extended_rent_area_dialog_negative_button)
                    )
                )
            }.showOn(childFragmentManager)
        }
    }

    /**
     * Bound to the selfie-started event. Its only button passes the dismissal on to the order view
     * model.
     */
    private val extendRentAreaSentObserver = EventObserver<Unit> {
        context?.let {
            ActionAlertDialog().apply {
                title = it.getString(R.string.extended_rent_area_request_sent_dialog_title)
                ninthAction = (
                    ActionAlertDialog.Action(
                        it.getString(R.string.extended_rent_area_request_sent_dialog_negative_button),
                        callback = ::onSelfieDismissed
                    )
                )
            }.showOn(childFragmentManager)
        }
    }

    private fun onSelfieDismissed() = orderViewModel.onSelfieDismissed()

    private fun onExtendRentAreaConfirmed() {
        orderViewModel.onSelfieDismissed()
    }

    /**
     * Runs on each rent result and needs currentOrder to be set already. It passes the whole days
     * since the rent start, from calculateDaysSinceStart, together with the consumer flag.
     */
    private val inRentObserver = Observer<InRentResponse> {
        router.handleInRent(activity, 1, calculateDaysSinceStart(), currentOrder!!.consumer.isFTR)
    }

    /**
     * Each end-rent estimation from the service view model opens the confirmation dialog built in
     * showEndRentDialog.
     */
    private val estimationObserver = Observer<EndRentEstimation> { showEndRentDialog(it) }

    private val errorObserver = Observer<ErrorResponse> {
        // Status 406 means the car is outside the end-rent zone, so the user is offered the zone
        // map. Any other error is shown as a toast; an error body without an error shows the
        // unknown error text.
        if (it?.error?.status == 406)
            context?.let { ctx ->
                val dialog = ActionAlertDialog().apply {
                    title = ctx.getString(R.string.end_error)
                    caption = ctx.getString(R.string.car_out_of_end_rent_zone)
                    eighthAction = (ActionAlertDialog.Action(ctx.getString(R.string.end_zone),
                        callback = { showEndRentZoneDialog(this) }))
                    ninthAction = ActionAlertDialog.Action(ctx.getString(R.string.back))
                }
                dialog.showOn(childFragmentManager)
            }
        else context?.let { ctx -> ctx.showToast(it?.error?.message ?: ctx.getString(R.string.unknown_error)) }
    }

    /**
     * Uses the activity of the error dialog that the pressed button belongs to.
     */
    private fun showEndRentZoneDialog(dialog: ActionAlertDialog) {
        router.showEndRentZones(dialog.activity)
    }

    /**
     * The view already exists at this step. Each emission of the shared orders list picks this
     * page's entry by position, then refreshes the owner controls and the key icon. A missing
     * position argument returns after only starting the user state load.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rentViewModel.loadUserState()
        val position = arguments?.getInt(ARG_POSITION) ?: return
        rentViewModel.currentOrdersLiveData.observe(viewLifecycleOwner) { orders ->
            currentOrder = orders[position]
            updateOrderControls()
            val carState = currentOrder!!.car.telematics
            // The car counts as open if any of the four telematics flags is set. In that case
            // updateCarLockState shows the open icon with the close label.
            updateCarLockState((carState.fuelPumpOpen || carState.ignitionOn || carState.lockOpen || carState.doorsOpen))
        }
    }

    /**
     * Only inflates and wires observers; the view contents are bound later in onViewCreated.
     * Observers registered with this live as long as the fragment, while those registered with
     * viewLifecycleOwner live only as long as the view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_active_order, container, false)
        orderViewModel.getRentResult().observe(this, inRentObserver)
        serviceViewModel.endRentEstimation.observe(this, estimationObserver)
        orderViewModel.getErrorResponse().observe(this, errorObserver)
        orderViewModel.getPaymentSuccess().observe(this, multiDriverObserver)
        orderViewModel.getSelfieStarted().observe(this, extendRentAreaSentObserver)
        orderViewModel.getDismissEvent().observe(this, extendRentAreaObserver)
        rentViewModel.errorLiveData.observe(viewLifecycleOwner) { showErrorMessage(it) }
        rentViewModel.serviceTypeLiveData.observe(viewLifecycleOwner) { showServiceCancelled(it) }
        orderViewModel.getNavigateBack().observe(viewLifecycleOwner) { showCarKeyHint() }
        // Must exist before onViewCreated, because handlePushAction and the parking zone stream
        // use it with !!.
        parkingController = ParkingViewController(requireContext(), childFragmentManager, mileageViewModel)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels pending car-image loads and the drive-state subscription for this view.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // Starts the order session subscription each time the page comes to the foreground.
        orderViewModel.subscribeSession()
    }

    override fun onStart() {
        super.onStart()
        // Reloads the user state on every start. The result reaches the user and orders LiveData
        // observed in onActivityCreated and onViewCreated.
        rentViewModel.loadUserState()
    }

    override fun onStop() {
        super.onStop()
        // Stops the parking minute counter while the fragment is not visible. Only
        // startParkingTimer creates it again, and that runs on the next rebind of the views.
        orderDisposable?.dispose()
    }

    /**
     * Binds the page. The order is first read straight from the order view model's list at this
     * position, so the views are filled before any LiveData emits. Later emissions rebind through
     * setupOrderViews and updateOrderControls.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val position = arguments?.getInt(ARG_POSITION) ?: return
        currentOrder = orderViewModel.getOrders()[position]
        // A pending selfie request of the rent is asked for at once and then by the polling; its photo is sent.
        orderViewModel.setCurrentOrder(currentOrder!!)
        orderViewModel.getSelfieRequest().observe(viewLifecycleOwner, EventObserver { showSelfieRequest() })
        orderViewModel.getSelfieSuccess().observe(viewLifecycleOwner, EventObserver { showToast(getString(R.string.successful)) })
        updateOrderControls()
        view.findViewById<TextView>(R.id.carModelLabel).text = currentOrder!!.car.manufacturer.name
        // Shows the car's coordinate formatted as a location. The literal fallback is used only
        // when the fragment has no context.
        view.findViewById<TextView>(R.id.address).text =
            this.context?.formatLocation(currentOrder!!.car.coordinate.latitude, currentOrder!!.car.coordinate.longitude) ?: "Hz"
        // With a mileage value, the counter shows the free kilometres left, or the overrun when
        // the value is negative. For -12 it shows 12 with the over-mileage colour and label; for
        // 40 it shows 40 with the default colour and the free-mileage label. Without a mileage
        // value, the fuel level is shown instead.
        if (currentOrder!!.mileage != null) {
            val mileage = currentOrder!!.mileage!!.toInt()
            view.findViewById<TextView>(R.id.mileageCount).text =
                getString(R.string.distance_km_fmt, abs(mileage))
            view.findViewById<TextView>(R.id.mileageCount).setTextColor(
                if (mileage >= 0)
                    ContextCompat.getColor(requireContext(), R.color.defaultMileageColor)
                else
                    ContextCompat.getColor(requireContext(), R.color.overMileageColor)
            )
            view.findViewById<TextView>(R.id.mileageLabel).text =
                if (mileage >= 0) getString(R.string.free_mileage)
                else getString(R.string.over_mileage)
        } else {
            view.findViewById<TextView>(R.id.mileageCount).text =
                getString(R.string.fuel_level_fmt, currentOrder!!.car.telematics.fuelLevel)
            view.findViewById<TextView>(R.id.mileageLabel).text = getString(R.string.fuel_remaining)
        }
        // The end time is parsed with a pattern that takes Z as a literal letter. A value that
        // does not match makes parse throw from here.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        simpleDateFormat.timeZone = TimeZone.getTimeZone("ISO")
        // The output is the day, short month, year and time in the device locale, with a literal
        // letter between the date and the time.
        val dateFormat = SimpleDateFormat("dd MMM yyyy В HH:mm", Locale.getDefault())
        val calendar = Calendar.getInstance()
        calendar.time = simpleDateFormat.parse(currentOrder!!.schedule.end)
        view.findViewById<TextView>(R.id.endOrderTime).text = dateFormat.format(calendar.time)
        // The plate is split 1-3-2 for the top line, and the rest goes to the bottom line. For
        // A123BC77 the top reads A 123 BC and the bottom reads 77. A plate shorter than 6
        // characters gets the placeholders, and one of exactly 6 gives an empty bottom line.
        view.findViewById<TextView>(R.id.carNumberTop).text = try {
            "${currentOrder!!.car.licensePlate.substring(0, 1)} " +
                    "${currentOrder!!.car.licensePlate.substring(1, 4)} " +
                    currentOrder!!.car.licensePlate.substring(4, 6)
        } catch (e: IndexOutOfBoundsException) {
            "x xxx xx"
        }
        view.findViewById<TextView>(R.id.carNumberBottom).text = try {
            currentOrder!!.car.licensePlate.substring(6)
        } catch (e: IndexOutOfBoundsException) {
            "xxx"
        }
        view.findViewById<LinearLayout>(R.id.rentControl).setOnClickListener {
            showRentControlDialog(currentOrder!!)
        }
        // Initial button layout: the key is shown, the extra action is hidden but still takes
        // space, and parking is removed from the layout.
        view.findViewById<LinearLayout>(R.id.carKey).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.carExtraAction).visibility = View.INVISIBLE
        view.findViewById<LinearLayout>(R.id.carParking).visibility = View.GONE
        val carState = currentOrder!!.car.telematics
        updateCarLockState((carState.fuelPumpOpen || carState.ignitionOn || carState.lockOpen || carState.doorsOpen))
        updateDotIndicator(position)
        // The unlimited mileage button shows only when the user has the feature and the offered
        // items contain an unlimited mileage item. A null user or a null list hides it.
        serviceViewModel.serviceItems.observe(viewLifecycleOwner) { items ->
            val user = rentViewModel.currentUser
            if (user?.hasFeature(Feature.UNLIMITED_MILEAGE) == true && items?.any { it is UnlimitedMileageServiceItem } == true)
                requireView().findViewById<ImageButton>(R.id.unlimitedMileage).visibility = View.VISIBLE
            else requireView().findViewById<ImageButton>(R.id.unlimitedMileage).visibility = View.GONE
        }
        // Each new user state asks the service view model to refresh this order, which in turn
        // feeds the serviceItems observer above.
        rentViewModel.userLiveData.observe(viewLifecycleOwner) {
            serviceViewModel.refreshOrder(currentOrder!!)
        }
        // Re-reads the order at the same position on each update, so the page follows its index
        // rather than a particular order id.
        orderViewModel.getOrdersUpdated().observe(viewLifecycleOwner) {
            currentOrder = orderViewModel.getOrders()[position]
            setupOrderViews()
            updateOrderControls()
        }
        // The emitted value is a pair of the start time and the payment details for the offer.
        serviceViewModel.paymentDetails.observe(viewLifecycleOwner) { (date, details) ->
            showUnlimitedMileageDialog(date, details)
        }
        setupOrderViews()
        // Parking streams: a started parking reloads the user data, messages become toasts, and a
        // chosen zone opens the start parking dialog for this car.
        mileageViewModel.parkingStarted().observe(viewLifecycleOwner, refreshObserver)
        mileageViewModel.parkingMessage().observe(viewLifecycleOwner, toastObserver)
        mileageViewModel.parkingZone().observe(viewLifecycleOwner) { (zone, price) ->
            parkingController!!
                .showStartParkingDialog(router, zone, currentOrder!!.car._id)
        }
        serviceViewModel.getCarKeyState().observe(viewLifecycleOwner, toastObserver)

        // Runs after all observers are registered, so the push action can rely on them and on
        // parkingController.
        handlePushAction()

        observeDriveState()
    }

    /**
     * Sets the controls for this order: only the order owner can open rent control, and the key is
     * disabled while someone else drives the car. Disabled controls are drawn at 0.3 alpha.
     */
    private fun updateOrderControls() {
        requireView().findViewById<LinearLayout>(R.id.rentControl).isClickable =
            (currentOrder!!.isOrderOwner)
        requireView().findViewById<LinearLayout>(R.id.rentControl).alpha = alphaFor(currentOrder!!.isOrderOwner)
        requireView().findViewById<LinearLayout>(R.id.carKey).alpha = alphaFor(!currentOrder!!.isInRentByOtherUser)
        requireView().findViewById<LinearLayout>(R.id.carKey).isClickable = !currentOrder!!.isInRentByOtherUser

        // The counter line is shared with the service and parking statuses, so whichever
        // showServiceStatus or hideParkingInfo call runs last decides what is shown.
        if (currentOrder!!.isInRentByOtherUser) {
            showServiceStatus(getString(R.string.car_is_already_being_driven))
        }
    }

    /**
     * Acts on a push action passed in the arguments, then removes the action and its data. A later
     * onViewCreated on the same arguments therefore does not repeat it.
     */
    private fun handlePushAction() {
        when (arguments?.getSerializable(ARG_PUSH_ACTION) as? PushAction) {
            // Waits for the next user data before opening rent control. This observer follows the
            // fragment lifecycle, not the view's.
            PushAction.WASHING_SUGGESTION -> rentViewModel.userLiveData
                .observe(this, userDataObserver)
            PushAction.START_PARKING -> mileageViewModel.startParking(
                currentOrder!!.car._id
            )
            PushAction.FINISH_PARKING -> parkingController!!
                .showFinishParkingDialog(currentOrder!!.car._id)
            else -> Unit
        }

        arguments?.run {
            remove(ARG_PUSH_ACTION_DATA_BUNDLE)
            remove(ARG_PUSH_ACTION)
        }
    }

    /**
     * The value is not used; the first emission only signals that user data is ready.
     */
    private fun onUserDataChanged(userData: UserData?) {
        removeUserDataObserver()
        showRentControlDialog(currentOrder!!)
    }

    /**
     * Clears the shared status line and its divider. setupOrderViews calls it first, so that
     * services and parking can set a fresh status.
     */
    private fun hideParkingInfo() {
        requireView().findViewById<TextView>(R.id.counter).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.counter).text = null
        requireView().findViewById<View>(R.id.endRentInformationDelimiter).visibility = View.GONE
    }

    /**
     * The dot count follows the size of the order list at bind time. It is not updated when the
     * list changes.
     */
    private fun updateDotIndicator(position: Int) {
        requireView().findViewById<DotIndicatorView>(R.id.dotIndicator).setSize(orderViewModel.getOrders().size)
        requireView().findViewById<DotIndicatorView>(R.id.dotIndicator).setPosition(position)
    }

    private fun updateCarLockState(open: Boolean) {
        if (open) {
            requireView().findViewById<ImageView>(R.id.carKeyImage).setImageResource(R.drawable.ic_open_car)
            requireView().findViewById<TextView>(R.id.carKeyText).setText(R.string.key_car_close)
        } else {
            requireView().findViewById<ImageView>(R.id.carKeyImage).setImageResource(R.drawable.ic_close_car)
            requireView().findViewById<TextView>(R.id.carKeyText).setText(R.string.key_car_open)
        }
    }

    /**
     * Rebinds everything that depends on the order's services. It first resets the key to open the
     * documents and the call button to do nothing. Each in-progress service may then replace those
     * listeners, and the parking timer, which runs last, may replace the call button again.
     */
    private fun setupOrderViews() {
        requireView().findViewById<ImageButton>(R.id.unlimitedMileage)
            .setOnClickListener { onUnlimitedMileageButtonClicked() }
        requireView().findViewById<LinearLayout>(R.id.carKey)
            .setOnClickListener { onDocumentsClicked() }
        requireView().findViewById<FrameLayout>(R.id.callButton).setOnClickListener { }
        requireView().findViewById<ConstraintLayout>(R.id.serviceInfoContainer).visibility = View.VISIBLE
        hideParkingInfo()
        // A null service list skips this loop. The order of the services decides which status text
        // stays on the counter.
        currentOrder!!.services?.forEach {
            if (it is WashingService) bindWashingService(it)
            else if (it is UnlimitedMileageService) bindUnlimitedMileage(it)
            else if (it is CarReplaceService) showCarReplaceService(it)
        }
        // While a car replacement is in progress, showCarReplaceService loads a combined old and
        // new picture, so the single thumbnail is skipped to avoid overwriting it.
        if (currentOrder!!.services?.any { it is CarReplaceService && it.status == ServiceOrderStatus.IN_PROGRESS } != true) {
            requireView().findViewById<ImageView>(R.id.carImage).loadImage(
                currentOrder!!.car.manufacturer.image.thumbnail.url,
                R.drawable.car_placeholder
            )
        }
        startParkingTimer()
    }

    /**
     * Assumes the fragment's context is an Activity; the cast throws otherwise.
     */
    private fun onDocumentsClicked() {
        router.openDocuments(context as Activity, currentOrder!!)
    }

    /**
     * Sends the tap event before looking for an offer. If no unlimited mileage item is loaded,
     * nothing else happens. The activation uses the offer's start, and its result comes back
     * through paymentDetails.
     */
    private fun onUnlimitedMileageButtonClicked() {
        analytics.send(analyticsTracker.unlimitedMileageTapEvent())
        val item: UnlimitedMileageServiceItem =
            serviceViewModel.serviceItems.value?.filterIsInstance<UnlimitedMileageServiceItem>()?.firstOrNull() ?: return
        serviceViewModel.activateUnlimitedMileage(currentOrder!!, item.start)
    }

    /**
     * Acts only on the first in-progress mileage period. With none, the views keep the values set
     * in onViewCreated.
     */
    private fun bindUnlimitedMileage(service: UnlimitedMileageService) {
        val mileage = service.mileages.firstOrNull { it.status == UnlimitedMilageStatus.IN_PROGRESS } ?: return
        requireView().findViewById<TextView>(R.id.mileageCount).text = getString(R.string.unlimit)
        // The label shows the period end in the device time zone, formatted as day.month
        // hours:minutes.
        requireView().findViewById<TextView>(R.id.mileageLabel).text = getString(
            R.string.unlimit_date,
            DateTime(mileage.schedule.end, DateTimeZone.getDefault()).toString(DateTimeFormat.forPattern("dd.MM HH:mm"))
        )
        // Replaces the click handler set in setupOrderViews. While unlimited mileage runs, the
        // button shows its status and, when the period allows it, a cancel action.
        requireView().findViewById<ImageButton>(R.id.unlimitedMileage).setOnClickListener {
            analytics.send(analyticsTracker.unlimitedMileageTapEvent())
            val dialog = ActionAlertDialog()
            dialog.title = getString(R.string.unlimit_activated)
            dialog.note = DateTime(mileage.schedule.end).toString(DateTimeFormat.forPattern("dd MMM yyyy HH:mm"))
            if (mileage.isCancellationAllowed) {
                dialog.firstAction = (ActionAlertDialog.Action(
                    getString(R.string.cancel_unlimited_mileage),
                    callback = ::cancelUnlimitedMileage
                ))
            }
            dialog.ninthAction = ActionAlertDialog.Action(getString(R.string.back))
            dialog.showOn(childFragmentManager)
        }
    }

    /**
     * Only an in-progress wash changes the page. It sets the status and routes both the key and
     * the call button to a dialog with the concierge phone.
     */
    private fun bindWashingService(service: WashingService) {
        if (service.status == ServiceOrderStatus.IN_PROGRESS) {
            showServiceStatus(getString(R.string.car_in_washing))
            val title = getString(R.string.car_washing)
            val text = getString(R.string.car_is_in_washing)
            requireView().findViewById<LinearLayout>(R.id.carKey).setOnClickListener {
                showCancelConfirmationDialog(title, text, service.phone)
            }
            requireView().findViewById<FrameLayout>(R.id.callButton).setOnClickListener {
                showCancelConfirmationDialog(title, text, service.phone)
            }
        }
    }

    /**
     * Only an in-progress replacement changes the page. The titles show the old and the new car,
     * the service info block hides, and both buttons lead to the concierge dialog.
     */
    private fun showCarReplaceService(service: CarReplaceService) {
        if (service.status == ServiceOrderStatus.IN_PROGRESS) {
            requireView().findViewById<ConstraintLayout>(R.id.serviceInfoContainer).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.newCarTitle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.newCarTitle).text = service.oldCar.manufacturer.name
            requireView().findViewById<TextView>(R.id.carModelLabel).text = service.newCar.manufacturer.name
            requireView().findViewById<ImageView>(R.id.carReplaceIcon).visibility = View.VISIBLE
            showServiceStatus(getString(R.string.car_in_replacing))
            // Both car images are loaded in the background and merged into one picture
            disposables.add(Observable.zip(Observable.fromCallable {
                // Glide's get() blocks, so both loads run on the io scheduler. Int.MIN_VALUE is
                // Glide's original-size marker, so only the height is fixed. If either load fails,
                // the zip fails, logError runs and the image keeps its current content.
                Glide.with(requireActivity())
                    .asBitmap()
                    .load(service.oldCar.manufacturer.image.thumbnail.url)
                    .dontAnimate()
                    .submit(Int.MIN_VALUE, resources.getDimension(R.dimen.car_image_height).toInt())
                    .get()
            }, Observable.fromCallable {
                Glide.with(requireActivity())
                    .asBitmap()
                    .load(service.newCar.manufacturer.image.thumbnail.url)
                    .dontAnimate()
                    .submit(Int.MIN_VALUE, resources.getDimension(R.dimen.car_image_height).toInt())
                    .get()
            }, BiFunction<Bitmap, Bitmap, Bitmap> { old, new ->
                ImageUtils.combine(resources.getDimension(R.dimen.cars_divider), old, new)
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap ->
                    val params = (requireView().findViewById<ImageView>(R.id.carImage).layoutParams as ViewGroup.MarginLayoutParams)
                    // The margins of the image and the call button are set to zero, so the wide
                    // combined picture spans the full width.
                    requireView().findViewById<ImageView>(R.id.carImage).let {
                        params.marginStart = 0
                        params.marginEnd = 0
                        it.layoutParams = params
                    }
                    val paramsFrame = (requireView().findViewById<FrameLayout>(R.id.callButton).layoutParams as ViewGroup.MarginLayoutParams)
                    requireView().findViewById<FrameLayout>(R.id.callButton).let {
                        paramsFrame.marginStart = 0
                        paramsFrame.marginEnd = 0
                        it.layoutParams = paramsFrame
                    }
                    requireView().findViewById<ImageView>(R.id.carImage).scaleType = ImageView.ScaleType.CENTER_CROP
                    requireView().findViewById<ImageView>(R.id.carImage).setImageBitmap(bitmap)
                }, ::logError))

            val title = getString(R.string.car_replacing)
            val text = getString(R.string.car_in_replacing)
            requireView().findViewById<LinearLayout>(R.id.carKey).setOnClickListener {
                showCancelConfirmationDialog(title, text, service.phone)
            }
            requireView().findViewById<FrameLayout>(R.id.callButton).setOnClickListener {
                showCancelConfirmationDialog(title, text, service.phone)
            }
        }
    }

    private fun logError(error: Throwable) {
        Log.e("ActiveOrderFragment", "Car image loading failed", error)
    }

    /**
     * Restarts the parking minute counter from the order's parking state. Any earlier timer is
     * disposed first, so repeated rebinds never leave two running. With no parking state, the
     * method stops after that.
     */
    private fun startParkingTimer() {
        currentOrderDisposableDispose()
        val state = currentOrder!!.parkingState ?: return
        var duration = state.duration
        updateParkingTime(duration)
        // The duration counts seconds and grows by 60 each minute. A state with 125 shows 125 at
        // once and 185 after the first tick. The count is local and is reset from the order on the
        // next rebind.
        orderDisposable = Observable.interval(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                duration += 60
            }.subscribe {
                updateParkingTime(duration)
            }
        // While the car is parked, the call button opens the parking dialog instead of the service
        // or empty handler set before.
        requireView().findViewById<FrameLayout>(R.id.callButton).setOnClickListener {
            val dialog = ActionAlertDialog()
            dialog.note = getString(R.string.parking_number, state.zone)
            // The price becomes the title only when it is present; otherwise the dialog has no
            // title.
            state.currentPrice?.let { dialog.title = it }
            dialog.label = (Triple(
                getString(R.string.payed_with),
                R.drawable.logo_parkomatica,
                R.color.grey
            ))
            dialog.firstAction = (ActionAlertDialog.Action(
                getString(R.string.parking_finish),
                callback = ::finishParking
            ))
            dialog.secondAction = (ActionAlertDialog.Action(
                getString(R.string.change_parking_zone), callback = {
                    changeParkingZone()
                }
            ))
            dialog.ninthAction = ActionAlertDialog.Action(getString(R.string.back))
            dialog.showOn(childFragmentManager)
        }
    }

    private fun finishParking() {
        parkingController!!.showFinishParkingDialog(currentOrder!!.car._id)
    }

    private fun changeParkingZone() {
        mileageViewModel.startParking(currentOrder!!.car._id, true)
    }

    private fun currentOrderDisposableDispose() {
        orderDisposable?.dispose()
    }

    /**
     * Needs parkingState to be non-null, which startParkingTimer ensures by returning early. A
     * missing price is shown as an empty string.
     */
    private fun updateParkingTime(duration: Long) {
        showServiceStatus(requireContext().getString(R.string.parking_time,
            currentOrder!!.parkingState!!.zone,
            formatParkingTime(duration, requireContext()),
            currentOrder!!.parkingState!!.currentPrice.toStringOrEmpty()))
    }

    /**
     * The penalty defaults to null, and every caller in this class omits it, so the confirm button
     * cancels directly.
     */
    private fun showCancelServiceDialog(title: String, note: String, action: String, type: CarServiceType, penalty: CancellationPenalty? = null) {
        val dialog = ActionAlertDialog()
        dialog.title = title
        dialog.note = note
        dialog.eighthAction = (ActionAlertDialog.Action(action, callback = {
            cancelService(penalty, type)
        }))
        dialog.ninthAction = ActionAlertDialog.Action(getString(R.string.back))
        dialog.showOn(childFragmentManager)
    }

    /**
     * A second confirmation, used when cancelling costs money. The note joins the penalty title
     * and the formatted amount, and only the confirm button sends the change.
     */
    private fun showCancellationPenaltyDialog(penalty: CancellationPenalty, type: CarServiceType) {
        val res = resources
        ActionAlertDialog().apply {
            title = res.getString(R.string.cancel_replace)
            note = (penalty.title +
                        res.getString(
                            R.string.extended_cost_value,
                            penalty.amount
                        ))
            eighthAction = (ActionAlertDialog.Action(
                res.getString(R.string.i_confirm),
                callback = { rentViewModel.changeServiceType(currentOrder!!._id, type) }
            ))

            ninthAction = (ActionAlertDialog.Action(
                res.getString(R.string.back),
            ))
        }.showOn(childFragmentManager)
    }

    /**
     * Chooses between the penalty confirmation and direct cancellation.
     */
    private fun cancelService(penalty: CancellationPenalty?, type: CarServiceType) {
        if (penalty != null) showCancellationPenaltyDialog(penalty, type)
        else rentViewModel.changeServiceType(currentOrder!!._id, type)
    }

    /**
     * Fired from the activity view model after a cancellation. Both when expressions cover all
     * three service types, so a new type needs a branch in each. Only unlimited mileage gets a
     * button leading back to the rent.
     */
    private fun showServiceCancelled(type: CarServiceType) {
        val title = when (type) {
            CarServiceType.WASHING -> getString(R.string.car_washing_canceled)
            CarServiceType.UNLIMITED_MILEAGE -> getString(R.string.unlimited_mileage_canceled)
            CarServiceType.CAR_REPLACE -> getString(R.string.car_replace_canceled)
        }

        val description = when (type) {
            CarServiceType.WASHING, CarServiceType.UNLIMITED_MILEAGE ->
                getString(R.string.car_service_canceled_description)
            CarServiceType.CAR_REPLACE -> getString(R.string.car_replace_canceled_description)
        }

        router.showServiceCancelled(context, title, description,
            if (type == CarServiceType.UNLIMITED_MILEAGE) getString(R.string.goto_rent) else null)
    }

    /**
     * Prefixes the number with a plus sign and opens the dialer; no call is placed until the user
     * does so.
     */
    private fun dialPhone(number: String?) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:+$number"))
        startActivity(intent)
    }

    /**
     * Subscribed once per view and cleared in onDestroyView. A true state opens the documents
     * screen. An error is logged and ends the stream for this view.
     */
    private fun observeDriveState() {
        disposables.add(serviceViewModel.driveState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onDriveStateChanged, ::onDriveStateError))
    }

    private fun onDriveStateChanged(state: Boolean) {
        if (state) context?.let { router.openDocuments(it, currentOrder!!) }
    }

    private fun onDriveStateError(error: Throwable) {
        Log.e("ActiveOrderFragment", "Drive state stream failed", error)
    }

    private fun showToast(text: String) = context?.showToast(text)

    /**
     * Asks for confirmation without a penalty, so confirming cancels unlimited mileage directly.
     */
    private fun cancelUnlimitedMileage() {
        showCancelServiceDialog(
            getString(R.string.cancel_unlimited_mileage),
            getString(R.string.unlimit_activated),
            getString(R.string.i_confirm),
            CarServiceType.UNLIMITED_MILEAGE
        )
    }

    /**
     * Full opacity for enabled controls and 0.3 for disabled ones.
     */
    private fun alphaFor(condition: Boolean) =
        if (condition) {
            1f
        } else {
            0.3f
        }

    /**
     * The unlock result is ignored; any parking start reloads the user state.
     */
    private fun refreshUserData(unlockResult: Boolean?) {
        rentViewModel.loadUserState()
    }

    private fun showCarKeyHint() {
        router.showCarKeyHint(context)
    }

    /**
     * The phone may be null and is passed on to dialPhone as it is.
     */
    private fun showCancelConfirmationDialog(title: String, text: String, phone: String?) {
        context?.let { ctx ->
            ActionAlertDialog().apply {
                this.title = title
                note = text
                eighthAction = (ActionAlertDialog.Action(
                    ctx.getString(R.string.contact_consierge),
                    callback = { dialPhone(phone) }
                ))
                ninthAction = ActionAlertDialog.Action(ctx.getString(R.string.back))
            }.showOn(childFragmentManager)
        }
    }

    /**
     * Offered after activation. Paying books unlimited mileage from startsAt to the current
     * order's end.
     */
    private fun showUnlimitedMileageDialog(startsAt: DateTime, paymentDetails: PaymentDetails) {
        val dialog = ActionAlertDialog()
        dialog.title = getString(R.string.unlimit_info)
        dialog.note = getString(R.string.cost_value, paymentDetails.total.money.amount)
        dialog.eighthAction = (ActionAlertDialog.Action(
            getString(R.string.goto_payment),
            callback = {
                router.bookService(context,
                    BookingServiceDto(
                        currentOrder!!._id,
                        CarServiceOrderRequest.UnlimitedMileageOrderRequest(
                            startsAt,
                            DateTime(currentOrder!!.schedule.end)
                        )
                    ),
                    getString(R.string.unlimited_mileage)
                )
            }
        ))

        dialog.ninthAction = ActionAlertDialog.Action(getString(R.string.back))
        dialog.showOn(childFragmentManager)
    }

    private fun showServiceStatus(status: String) {
        requireView().findViewById<TextView>(R.id.counter).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.counter).text = status
        requireView().findViewById<View>(R.id.endRentInformationDelimiter).visibility = View.VISIBLE
    }

    /**
     * Confirming calls extendRental with the order id. The estimation title is used as the
     * caption.
     */
    private fun showEndRentDialog(paymentDetails: EndRentEstimation) {
        context?.let { ctx ->
            ActionAlertDialog().apply {
                note = ctx.getString(R.string.end_of_rent)
                caption = paymentDetails.title
                eighthAction = (ActionAlertDialog.Action(
                    ctx.getString(R.string.action_end),
                    callback = { orderViewModel.extendRental(currentOrder!!._id) }
                ))
                ninthAction = ActionAlertDialog.Action(ctx.getString(R.string.back))
            }.showOn(childFragmentManager)
        }
    }

    private fun showErrorMessage(message: String) = context?.showToast(message)

    /**
     * Shown on the activity's fragment manager rather than the child one. The Next button starts
     * the camera for a selfie.
     */
    private fun showSelfieRequest() {
        val res = resources
        ActionAlertDialog().apply {
            title = res.getString(R.string.take_selfie)
            eighthAction = ActionAlertDialog.Action(res.getString(R.string.next), callback = ::takeSelfie)
            ninthAction = ActionAlertDialog.Action(res.getString(R.string.back))
        }.showOn(requireActivity().supportFragmentManager)
    }

    private fun takeSelfie() = startActivityForResult(CameraActivity.createSelfieIntent(requireContext()), SELFIE_REQUEST)

    /**
     * For the selfie request, an OK result with an image path uploads that file, and a cancel or a
     * missing path goes back to the check instead. Other request codes only reach the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.getStringExtra("image_path")
        if (requestCode == SELFIE_REQUEST && resultCode == Activity.RESULT_OK && path != null) orderViewModel.uploadSelfie(path)
        else if (requestCode == SELFIE_REQUEST) orderViewModel.retryFromCheck()
    }

    private fun removeUserDataObserver() {
        rentViewModel.userLiveData.removeObserver(userDataObserver)
    }

    /**
     * The positive button opens the add-driver screen only while the fragment is attached to an
     * activity.
     */
    private fun showMultiDriverDialog(orderId: String) {
        context?.let { ctx ->
            ActionAlertDialog().apply {
                title = ctx.getString(R.string.add_driver_dialog_title)
                eighthAction = (ActionAlertDialog.Action(
                    ctx.getString(R.string.add_driver_dialog_positive_button_text),
                    callback = { activity?.let { router.showMultiDriver(it, orderId) } }
                ))
                ninthAction = ActionAlertDialog.Action(ctx.getString(R.string.back))
            }.showOn(childFragmentManager)
        }
    }

    /**
     * Builds the rent control sheet for the given order. Extend rent, add driver, damages, end
     * rent and back are always added. The extended area action, the document links and the wash
     * and replace handlers are added only when their data exists.
     */
    private fun showRentControlDialog(order: CurrentOrderData) {
        context?.run {
            val rootContext = this
            val servicesInOrder = order.services
            val washingService = servicesInOrder?.firstOrNull { it is WashingService } as WashingService?
            val dialog = RentControlDialog.newInstance(order, rentViewModel.currentUser)
            dialog.firstAction = (ActionAlertDialog.Action(
                getString(R.string.extend_rent),
                callback = {
                    orderViewModel.setSelectedOrder(order)
                    orderViewModel.startRental(order._id)
                    analytics.send(analyticsTracker.rentExtensionTapEvent())
                }
            ))
            dialog.secondAction = (ActionAlertDialog.Action(
                getString(R.string.add_driver),
                callback = { showMultiDriverDialog(order._id) }
            ))
            rentViewModel.currentUser?.let {
                // The extended rent area action appears only for users whose allowed areas do not
                // include that region. A null area list counts as not including it.
                if (it.allowedAreas?.contains(RentArea.MOSCOW_REGION_AND_ST_PETERSBURG) != true) {
                    val selfieTask = rentViewModel.lastSecurityTask
                    dialog.thirdAction = (ActionAlertDialog.Action(
                        getString(R.string.extended_rent_area),
                        enabled = selfieTask?.let { task ->
                            when (task.status) {
                                // The action is enabled when there is no previous security task
                                // and disabled while one awaits approval. After a decline it
                                // becomes enabled once a month has passed since the task was
                                // created: a task created at 10:00 on the 15th enables it after
                                // 10:00 on the 15th of the next month.
                                LastSecurityTaskStatus.ON_APPROVE -> false
                                LastSecurityTaskStatus.DECLINED -> {
                                    // A declined request may be repeated one month after it was created
                                    val selfieNextDate = LocalDateTime
                                        .parse(
                                            task.createdAt,
                                            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                                        )
                                        .plusMonths(1)
                                    LocalDateTime.now() > selfieNextDate
                                }
                                else -> true
                            }
                        } ?: true,
                        callback = { orderViewModel.refreshLocation() }
                    ))
                }
            }
            // A null or blank link leaves the document action out entirely.
            val osago = order.osagoUrl ?: ""
            if (osago.isNotBlank()) dialog.fourthAction = (
                ActionAlertDialog.Action(
                    getString(R.string.rent_docs_osago),
                    true,
                    callback = {
                        openUrl(osago)
                    }
                ))
            val transferUrl = order.transferAcceptanceUrl ?: ""
            if (transferUrl.isNotBlank()) dialog.fifthAction = (
                ActionAlertDialog.Action(
                    getString(R.string.rent_docs_transfer_act),
                    true,
                    callback = {
                        openUrl(transferUrl)
                    }
                ))
            dialog.sixthAction = (ActionAlertDialog.Action(
                getString(R.string.register_damages),
                !order.isInRentByOtherUser,
                callback = { router.damages(dialog.activity, order) }
            ))
            dialog.seventhAction = (ActionAlertDialog.Action(
                getString(R.string.end_the_rent),
                !order.isInRentByOtherUser,
                callback = { serviceViewModel.endRent(order._id) }
            ))
            dialog.ninthAction = ActionAlertDialog.Action(getString(R.string.back))
            washingService?.let { service ->
                dialog.onWashClick = {
                    ActionAlertDialog().apply {
                        // This handler exists only when the order has a washing service. Its
                        // cancel action is enabled only while the wash is still ordered, not once
                        // it runs.
                        title = rootContext.getString(R.string.car_washing)
                        note = (
                            service.startsAt
                                .toString(DateTimeFormat.forPattern("E dd MMMM, HH:mm"))
                        )
                        firstAction = (ActionAlertDialog.Action(
                            rootContext.getString(R.string.contact_consierge),
                            callback = { dialPhone(service.phone) }
                        ))
                        secondAction = (ActionAlertDialog.Action(
                            rootContext.getString(R.string.cancel_washing),
                            service.status == ServiceOrderStatus.ORDERED,
                            callback = {
                                showCancelServiceDialog(
                                    rootContext.getString(R.string.cancel_washing),
                                    rootContext.getString(R.string.car_washing),
                                    rootContext.getString(R.string.i_confirm),
                                    CarServiceType.WASHING
                                )
                            }
                        ))
                        ninthAction = ActionAlertDialog.Action(rootContext.getString(R.string.back))
                    }.showOn(childFragmentManager)
                }
            }
            // Picking wash times opens a date chooser. Each chosen start books a standard wash for
            // this order.
            dialog.onTimingsSelected = { timings ->
                analytics.send(analyticsTracker.carWashTapEvent())
                val dateChooser = DateChooserFragment.createWithTimings(
                    timings,
                    dialog.getString(R.string.washing_date_subtitle),
                    dialog.getString(R.string.washing_conditions)
                )
                dateChooser.dateSelections.subscribe { start ->
                    router.bookService(rootContext, BookingServiceDto(
                        order._id, CarServiceOrderRequest.WashingServiceOrderRequest(
                            PropertyType.STANDART,
                            start
                        )
                    ), order.car.manufacturer.name_full)
                }
                dateChooser.show(childFragmentManager, "DateTimeChooserDialog")
            }
            // Same pattern for car replacement: details with the new car, a concierge call, and a
            // cancel action that is enabled only while the replacement is still ordered.
            val carReplaceService =
                order.services?.firstOrNull { it is CarReplaceService } as CarReplaceService?
            carReplaceService?.let { service ->
                dialog.onReplaceClick = {
                    ActionAlertDialog().apply {
                        title = rootContext.getString(R.string.car_replacing)
                        note = (
                            service.startsAt.toString(DateTimeFormat.forPattern("E dd MMMM, HH:mm"))
                                    + "\n" + service.newCar.manufacturer.name
                        )
                        firstAction = (ActionAlertDialog.Action(
                            rootContext.getString(R.string.contact_consierge),
                            callback = { dialPhone(service.phone) }
                        ))
                        secondAction = (
                            ActionAlertDialog.Action(
                                rootContext.getString(R.string.cancel_replace),
                                service.status == ServiceOrderStatus.ORDERED,
                                callback = {
                                    showCancelServiceDialog(
                                        rootContext.getString(R.string.cancel_replace),
                                        rootContext.getString(R.string.car_replacing),
                                        rootContext.getString(R.string.i_confirm),
                                        CarServiceType.CAR_REPLACE
                                    )
                                }
                            )
                        )
                        ninthAction = ActionAlertDialog.Action(rootContext.getString(R.string.back))
                    }.showOn(childFragmentManager)
                }
            }
            dialog.showOn(childFragmentManager)
        }
    }

    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Counts whole days from the rent start to today. Both dates are moved to midnight in the
     * device time zone, with one extra second on today. Milliseconds are kept, so the extra second
     * stops a start with larger milliseconds from pulling the result one day down. A start three
     * days ago at 18:30 gives 3 days and 1 second, which the conversion truncates to 3.
     */
    private fun calculateDaysSinceStart(): Int {
        val pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        val dateStart: Date
        val dateNow: Date
        // The start is read as UTC with Locale.US, so the parse does not depend on the device
        // settings.
        val dateFormat = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        dateStart = dateFormat.parse(currentOrder!!.schedule.start)
        dateNow = Calendar.getInstance().time
        dateStart.hours = 0
        dateStart.minutes = 0
        dateStart.seconds = 0
        dateNow.hours = 0
        dateNow.minutes = 0
        dateNow.seconds = 1
        val startMills = dateStart.time
        val endMills = dateNow.time
        val diff = endMills - startMills
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()
    }

    /**
     * Argument keys shared with callers that build or read this fragment's arguments.
     */
    companion object factory {
        const val ARG_POSITION = "position"
        const val ARG_PUSH_ACTION_DATA_BUNDLE = "push_data_bundle"
        const val ARG_PUSH_ACTION = "push_action"
        const val EXTRA_KEY_ACTIVE = "extra_key_active"
        /**
         * The request code that onActivityResult matches to handle the selfie result.
         */
        private const val SELFIE_REQUEST = 3

        /**
         * Builds the fragment for one position. The push action and its data are optional and are
         * removed once handled, and EXTRA_KEY_ACTIVE is always set to true.
         */
        fun newInstance(position: Int, pushAction: PushAction? = null, dataBundle: Bundle? = null): ActiveOrderFragment {
            val fragment = ActiveOrderFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_POSITION, position)
                putSerializable(ARG_PUSH_ACTION, pushAction)
                putBundle(ARG_PUSH_ACTION_DATA_BUNDLE, dataBundle)
                putBoolean(EXTRA_KEY_ACTIVE, true)
            }
            return fragment
        }
    }
}
