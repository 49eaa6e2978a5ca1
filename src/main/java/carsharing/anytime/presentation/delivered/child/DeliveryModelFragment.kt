/*
 * Shows one active delivered-car order as a page, picked by its index in the list that the
 * activity-shared order view model holds. onViewCreated reads that index from the arguments, fills
 * the name, address, mileage or fuel, end time, plate and image, and wires the buttons. Flashing
 * the lights goes through the car view model, and its reply hides the spinner and vibrates.
 * Control, damage, inspection and cancel actions go to ActiveOrdersPresenter, and cancellation
 * ends in the order view model. The profile view model's order list keeps currentOrder fresh for
 * later clicks.
 */
package carsharing.anytime.presentation.delivered.child

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.datasource.entities.Open
import carsharing.anytime.datasource.entities.UnlimitedMilageStatus
import carsharing.anytime.datasource.entities.UnlimitedMileageService
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.ext.formatLocation
import carsharing.anytime.ext.loadImage
import carsharing.anytime.ext.showConfirmDialog
import carsharing.anytime.presentation.finish.DotIndicatorView
import carsharing.anytime.presentation.replenishment.DocumentActivity
import carsharing.anytime.utils.Callback
import app.liveness2.CarControlViewModel
import app.liveness2.ProfileViewModel
import app.interactor.OrderViewModel
import presenter.ActiveOrdersPresenter
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.belnolor.analytics.Analytics
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

internal class DeliveryModelFragment : Fragment() {

    /**
     * Set in onViewCreated from the shared list and later swapped by updateCurrentOrder; any
     * access before onViewCreated binds it throws.
     */
    private lateinit var currentOrder: CurrentOrderData

    /**
     * Scoped to the activity, so its currentOrdersLiveData is shared with the other screens hosted
     * there.
     */
    private val profileViewModel: ProfileViewModel by sharedViewModel()

    /**
     * Also activity-scoped and built with the activity as a parameter, so every page of the pager
     * reads the same order list and cancel state.
     */
    private val activeOrdersViewModel: OrderViewModel by sharedViewModel(parameters = { parametersOf(requireActivity()) })

    /**
     * Scoped to this fragment alone, so each page has its own flash requests and flashLiveData.
     */
    private val carViewModel: CarControlViewModel by viewModel()

    private val analyticsEvents: AnalyticEvents by inject()
    private val analytics: Analytics by inject()

    /**
     * Created in onViewCreated before any listener or observer can reach it.
     */
    private lateinit var bookingControlDialog: ActiveOrdersPresenter

    companion object {
        /**
         * The position is stored under the "position" key that onViewCreated reads back as an
         * index into activeOrdersViewModel.getOrders().
         */
        fun newInstance(position: Int): DeliveryModelFragment {
            return DeliveryModelFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_active_order, container, false)

    override fun onResume() {
        super.onResume()
        // Clears any spinner left from a flash request whose reply never arrived while the page
        // was away.
        requireView().findViewById<ProgressBar>(ResourceIds.progress).visibility = GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bookingControlDialog = ActiveOrdersPresenter()

        // Without arguments the method returns here, so the page stays blank with no listeners and
        // currentOrder stays unset.
        val position = arguments?.getInt("position") ?: return
        // The position must be below the size of the shared list, or this lookup throws.
        currentOrder = activeOrdersViewModel.getOrders()[position]

        // Fresh orders only replace currentOrder; the views filled below are not redrawn, so only
        // later clicks see the new data.
        profileViewModel.currentOrdersLiveData.observe(viewLifecycleOwner, { orders ->
            if(orders != null) {
                updateCurrentOrder(orders)
            }
        })

        activeOrdersViewModel.getCancelled().observe(viewLifecycleOwner, { cancelled ->
            if (cancelled) {
                // Every true value from the cancel LiveData opens the presenter's dialog with 0.
                bookingControlDialog.show(activity, 0)
            }
        })

        view.findViewById<LinearLayout>(ResourceIds.flashButton).setOnClickListener {
            // The spinner stays up until flashLiveData emits and openStatusObserver hides it.
            showProgress()
            carViewModel.flash(currentOrder.car._id)
        }
        carViewModel.flashLiveData.observe(viewLifecycleOwner, openStatusObserver)

        view.findViewById<LinearLayout>(ResourceIds.controlButton).setOnClickListener {
            showBookingControlDialog(currentOrder)
        }
        view.findViewById<LinearLayout>(ResourceIds.documentsButton).setOnClickListener {
            startActivity(DocumentActivity.createIntent(requireContext(), currentOrder.slaUrl))
        }
        // The rent of an accepted car starts here; ActiveOrdersMapFragment runs the face check it may ask for.
        view.findViewById<LinearLayout>(ResourceIds.carExtraAction).setOnClickListener {
            analytics.send(analyticsEvents.rentStartTapEvent())
            activeOrdersViewModel.setCurrentOrder(currentOrder)
            activeOrdersViewModel.loadPaymentOptions()
        }


        view.findViewById<TextView>(ResourceIds.carName).text = currentOrder.car.manufacturer.name

        val locationFormated = context?.let {
            formatLocation(
                it,
                currentOrder.car.coordinate.latitude,
                currentOrder.car.coordinate.longitude
            )
        } ?: "Hz"
        view.findViewById<TextView>(ResourceIds.carAddress).text = locationFormated

        // Зависимо от наличия безлимита в услугах - меняем информация с количеством топлива на безлимит
        val unlimitedMilageService = currentOrder.services?.firstOrNull { service ->
            service is UnlimitedMileageService
                    && service.mileages.firstOrNull()?.status == UnlimitedMilageStatus.IN_PROGRESS
        }
        if (unlimitedMilageService != null) {
            requireView().findViewById<TextView>(ResourceIds.mileageValue).text = getString(R.string.unlimit)
            // Joda parses schedule.end and shows it in the device zone, such as "25.12 18:30" for
            // the pattern below.
            val dateString = DateTime(currentOrder.schedule.end, DateTimeZone.getDefault())
                .toString(DateTimeFormat.forPattern("dd.MM HH:mm"))
            requireView().findViewById<TextView>(ResourceIds.mileageLabel).text =
                getString(R.string.unlimit_date, dateString)
        } else {
            // A null mileage means no distance figure, so the fuel level from telematics is shown
            // instead.
            val mileage = currentOrder.mileage
            if (mileage == null) {
                requireView().findViewById<TextView>(ResourceIds.mileageValue).text =
                    getString(R.string.fuel_level_fmt, currentOrder.car.telematics.fuelLevel)
                requireView().findViewById<TextView>(ResourceIds.mileageLabel).text = getString(R.string.fuel_remaining)
            } else {
                // The sign carries the meaning: -12 shows as "12" in the over-mileage colour under
                // the over-mileage label, and 0 counts as free mileage.
                val distanceLong = mileage.toInt()
                requireView().findViewById<TextView>(ResourceIds.mileageValue).text =
                    getString(R.string.distance_km_fmt, abs(distanceLong))
                requireView().findViewById<TextView>(ResourceIds.mileageValue)
                    .setTextColor(
                        if (distanceLong < 0)
                            ContextCompat.getColor(context!!, R.color.overMileageColor)
                        else
                            ContextCompat.getColor(context!!, R.color.defaultMileageColor)
                    )
                requireView().findViewById<TextView>(ResourceIds.mileageLabel).text =
                    if (distanceLong >= 0) getString(R.string.free_mileage) else getString(R.string.over_mileage)
            }
        }

        // Parses schedule.end, so that string must match this pattern or parse throws before the
        // rest of the view is filled.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("ISO")

        // This output format uses the device locale for the month name.
        val sdf2 = SimpleDateFormat("dd MMM yyyy В HH:mm", Locale.getDefault())

        val d = Calendar.getInstance()
        d.time = sdf.parse(currentOrder.schedule.end)

        requireView().findViewById<TextView>(ResourceIds.endTime).text = sdf2.format(d.time)

        var licensePlateStr: String
        var reigonStr: String
        // For an eight-character plate "A123BC77" the body becomes "A 123 BC"; any plate shorter
        // than six characters falls back to the placeholder.
        licensePlateStr = try {
            val licensePlate = currentOrder.car.licensePlate
            licensePlate.substring(0, 1) + ' ' + licensePlate.substring(1, 4) + ' ' + licensePlate.substring(4, 6)
        } catch (exception: IndexOutOfBoundsException) {
            "x xxx xx"
        }
        view.findViewById<TextView>(ResourceIds.licensePlate).text = licensePlateStr

        // Everything from the seventh character on is the region, so "A123BC77" gives "77" and a
        // plate of exactly six characters gives an empty region.
        reigonStr = try {
            currentOrder.car.licensePlate.substring(6)
        } catch (exception: IndexOutOfBoundsException) {
            "xxx"
        }
        view.findViewById<TextView>(ResourceIds.licenseRegion).text = reigonStr

        view.findViewById<ImageView>(ResourceIds.carImage).apply {
            loadImage(this, currentOrder.car.manufacturer.image.thumbnail.url, R.drawable.car_placeholder)
        }

        requireView().findViewById<LinearLayout>(ResourceIds.flashButton).visibility = VISIBLE
        requireView().findViewById<LinearLayout>(ResourceIds.hiddenContainer).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(ResourceIds.documentsButton).visibility = VISIBLE
        // The start-rent button is hidden while the car still needs acceptance; the control dialog
        // drops its cancel action under the same flag.
        requireView().findViewById<LinearLayout>(ResourceIds.carExtraAction).visibility = if (currentOrder.isCarAcceptNeeded) GONE else VISIBLE

        // Runs after the order data is bound and uses the same index as the page.
        updateDotIndicator(position)
    }

    /**
     * Fires on every flashLiveData emission, whatever the status is, giving the tap a physical
     * confirmation.
     */
    private val openStatusObserver = Observer<Open> { status ->
        status.status
        vibrate2()
        hideProgress()
    }


    /**
     * Does nothing if the fragment has no context; the child fragment manager ties the dialog to
     * this page.
     */
    private fun showBookingControlDialog(order: CurrentOrderData) {
        context?.let {
            val dialog = ActionAlertDialog()
            dialog.firstAction = (
                ActionAlertDialog.Action(it.getString(R.string.register_damages)) {
                    // The action runs after the dialog is shown, so dialog.activity is read at
                    // click time rather than at build time.
                    bookingControlDialog.registerDamages(dialog.activity, order)
                }
            )
            if (!order.isCarAcceptNeeded) {
                dialog.secondAction = (
                    ActionAlertDialog.Action(it.getString(R.string.cancel_the_rent)) {
                        showCancelBookingDialog()
                    }
                )
            }
            // The delivered car is inspected and accepted on its own screen.
            dialog.thirdAction = ActionAlertDialog.Action(it.getString(R.string.car_inspection)) {
                bookingControlDialog.openCarInspection(dialog.activity, order)
            }
            dialog.ninthAction = (
                ActionAlertDialog.Action(it.getString(R.string.back))
            )
            dialog.showOn(childFragmentManager)
        }
    }

    /**
     * Orders with no attachments may carry a penalty, so the payment details are fetched first;
     * orders with attachments go straight to the free-cancel prompt.
     */
    private fun showCancelBookingDialog() {
        if (currentOrder.attachments.isEmpty()) {
            // The callback runs later, and context?.let skips the prompt if the fragment has
            // detached by then.
            activeOrdersViewModel.fetchPaymentDetails(currentOrder._id) { details ->
                context?.let { context ->
                    if (details != null) {
                        // Non-null details mean a fine, and its total amount is put into the
                        // message.
                        showConfirmDialog(
                            context,
                            activity,
                            getString(R.string.cancel_the_rent),
                            getString(R.string.cancel_rent_message_fine, details.total.money.amount),
                            "",
                            object : Callback {
                                override fun onAction() {
                                    analytics.send(analyticsEvents.deliveredCancelPenaltyScreen())
                                    // Reads currentOrder at confirm time, so an update from the
                                    // profile observer in between is honoured.
                                    activeOrdersViewModel.cancelOrder(currentOrder._id)
                                }
                            },
                            getString(R.string.cancel_the_rent)
                        )
                    } else {
                        // Null details are treated as a free cancel, with the same action but a
                        // different analytics event.
                        showConfirmDialog(
                            context,
                            activity,
                            getString(R.string.cancel_the_rent),
                            getString(R.string.cancel_rent_message_free),
                            "",
                            object : Callback {
                                override fun onAction() {
                                    analytics.send(analyticsEvents.deliveredProblemsCancelScreen())
                                    activeOrdersViewModel.cancelOrder(currentOrder._id)
                                }
                            },
                            getString(R.string.cancel_the_rent)
                        )
                    }


                }
            }
        } else {
            context?.let {
                showConfirmDialog(
                    it,
                    activity,
                    getString(R.string.cancel_the_rent),
                    getString(R.string.cancel_rent_message_free),
                    "",
                    object : Callback {
                        override fun onAction() {
                            analytics.send(analyticsEvents.deliveredProblemsCancelScreen())
                            activeOrdersViewModel.cancelOrder(currentOrder._id)
                        }
                    },
                    getString(R.string.cancel_the_rent)
                )
            }
        }
    }

    private fun showProgress() {
        requireView().findViewById<ProgressBar>(ResourceIds.progress).visibility = VISIBLE
    }

    private fun hideProgress() {
        requireView().findViewById<ProgressBar>(ResourceIds.progress).visibility = GONE
    }


    private fun updateCurrentOrder(orders: List<CurrentOrderData>) {
        // Matches by _id only; if the list no longer holds this order, the old data is kept.
        orders.firstOrNull { it._id == currentOrder._id }?.let {
            currentOrder = it
        }
    }

    private fun vibrate2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on the main thread after a flash reply; activity!! throws if the fragment is no
            // longer attached when the reply arrives.
            val v = activity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // One 500 ms pulse at the default amplitude on API 26 and later.
            v.vibrate(
                VibrationEffect.createOneShot(
                    500,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            //deprecated in API 26
            val v = activity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Older devices get the same 500 ms length.
            v.vibrate(500)
        }
    }

    private fun updateDotIndicator(position: Int) {
        // The indicator's dot count is the size of the shared order list, so it matches the number
        // of pages only while that list stays the same.
        requireView().findViewById<DotIndicatorView>(ResourceIds.dotIndicator).setSize(activeOrdersViewModel.getOrders().size)
        requireView().findViewById<DotIndicatorView>(ResourceIds.dotIndicator).setPosition(position)
    }
}
