/*
 * Shows, during an active rent, rows for washing, fueling and car replacement, each first paired
 * with the soon string, then updates them from the order, the user's features and the services the
 * view model loads. newInstance packs the order and user into the argument bundle. onViewCreated
 * resets the rows, then bindArguments reads the arguments back, shows any service already on the
 * order, observes ServicesViewModel and asks it to load services for the order id. Loaded items
 * replace row texts and tap handlers, loading state toggles the progress bar, and errors hide it
 * and show a toast. Hosts react to taps through the three callback fields.
 */
package carsharing.anytime.presentation.finish

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import carsharing.anytime.Feature
import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.base.ServicesViewModel
import carsharing.anytime.datasource.entities.CarReplaceService
import carsharing.anytime.datasource.entities.CarReplaceServiceItem
import carsharing.anytime.datasource.entities.ServiceOrderStatus
import carsharing.anytime.datasource.entities.Timing
import carsharing.anytime.datasource.entities.WashingService
import carsharing.anytime.datasource.entities.WashingServiceItem
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.ext.showToast
import carsharing.anytime.presentation.booking.replacecar.ReplaceCarActivity
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.utils.buildColoredText
import org.koin.androidx.viewmodel.ext.android.viewModel

class RentControlDialog : ActionAlertDialog() {

    companion object {
        /**
         * Both values are stored with putSerializable under the keys bindArguments reads back; a
         * null user can be stored, but bindArguments then returns early and nothing is shown or
         * loaded.
         */
        fun newInstance(activeRent: CurrentOrderData, user: UserData?): RentControlDialog {
            val instance = RentControlDialog()

            val args = Bundle()
            args.putSerializable("extra_order", activeRent)
            args.putSerializable("extra_user", user)
            instance.arguments = args

            return instance
        }
    }

    private val viewModel by viewModel<ServicesViewModel>()

    /**
     * Set by the host; each is called with ?.invoke, so leaving one null makes the matching row's
     * tap do nothing.
     */
    var onWashClick: (() -> Unit)? = null
    var onTimingsSelected: ((List<Timing>) -> Unit)? = null
    var onReplaceClick: (() -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.washText).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.fuelingText).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.replaceText).visibility = View.VISIBLE
        view.findViewById<Space>(R.id.space).visibility = View.VISIBLE
        view.findViewById<View>(R.id.divider).visibility = View.VISIBLE

        view.findViewById<TextView>(R.id.fuelingText).text = buildColoredText(requireContext(),
            getString(R.string.fueling),
            getString(R.string.soon),
            android.R.color.black
        )
        view.findViewById<TextView>(R.id.replaceText).text = buildColoredText(requireContext(),
            getString(R.string.car_replace),
            getString(R.string.soon),
            android.R.color.black
        )

        view.findViewById<TextView>(R.id.washText).text = buildColoredText(requireContext(),
            getString(R.string.to_wash),
            getString(R.string.soon),
            android.R.color.black
        )

        // Must run after the rows are reset above, since it overwrites their text, drawables and
        // clicks.
        bindArguments()
    }

    private fun showWashingService(service: WashingService) {
        requireView().findViewById<TextView>(R.id.washText).alpha = 1f
        requireView().findViewById<TextView>(R.id.washText)
            .setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_is_washing),
                null,
                null
            )

        // As an expression over ServiceOrderStatus, this when must cover every value; ORDERED and
        // READY_TO_START both show the waiting text.
        val second = when (service.status) {
            ServiceOrderStatus.ORDERED -> getString(R.string.is_waiting)
            ServiceOrderStatus.IN_PROGRESS -> getString(R.string.on_washing)
            ServiceOrderStatus.READY_TO_START -> getString(R.string.is_waiting)
        }

        requireView().findViewById<TextView>(R.id.washText).text = buildColoredText(requireContext(),
            getString(R.string.to_wash),
            second
        )
        // Tapping a wash already on the order only notifies the host; nothing is opened here.
        bindClick(requireView().findViewById<View>(R.id.washText)) {
            onWashClick?.invoke()
        }
    }

    private fun showWashingItem(item: WashingServiceItem) {
        // An item with no categories leaves the row as it was; otherwise only the first category's
        // priceTitle is shown.
        val category = item.categories.firstOrNull() ?: return

        requireView().findViewById<TextView>(R.id.washText).alpha = 1f
        requireView().findViewById<TextView>(R.id.washText)
            .setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_wash_service),
                null,
                null
            )

        requireView().findViewById<TextView>(R.id.washText).text = buildColoredText(requireContext(),
            getString(R.string.to_wash),
            category.priceTitle
        )
        bindClick(requireView().findViewById<View>(R.id.washText)) {
            // The host receives the item's timings to let the user pick one.
            onTimingsSelected?.invoke(item.timings)
        }
    }

    private fun showCarReplaceWaiting() {
        // The replace button is disabled while a replacement is on the order; no code in this
        // class enables it again.
        requireView().findViewById<Button>(R.id.replaceButton).isEnabled = false
        requireView().findViewById<TextView>(R.id.fuelingText).visibility = View.VISIBLE
        requireView().findViewById<Space>(R.id.space).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.divider).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.replaceText).alpha = 1f
        requireView().findViewById<TextView>(R.id.replaceText)
            .setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_replace_car_progress),
                null,
                null
            )
        requireView().findViewById<TextView>(R.id.replaceText).text = buildColoredText(requireContext(),
            getString(R.string.replace),
            getString(R.string.is_waiting)
        )
        requireView().findViewById<TextView>(R.id.replaceText).visibility = View.VISIBLE
        bindClick(requireView().findViewById<View>(R.id.replaceText)) {
            onReplaceClick?.invoke()
        }
    }

    /**
     * Runs from the services observer, so it can replace the waiting state set by
     * showCarReplaceWaiting with the offered item and its price; tapping opens ReplaceCarActivity
     * for this order and item.
     */
    private fun showCarReplaceItem(activeRent: CurrentOrderData, item: CarReplaceServiceItem) {
        requireView().findViewById<TextView>(R.id.replaceText)
            .setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_replace_car),
                null,
                null
            )
        requireView().findViewById<TextView>(R.id.replaceText).text = buildColoredText(requireContext(),
            getString(R.string.replace),
            item.priceTitle
        )

        requireView().findViewById<TextView>(R.id.replaceText).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.replaceText).alpha = 1f
        requireView().findViewById<TextView>(R.id.fuelingText).visibility = View.VISIBLE
        requireView().findViewById<Space>(R.id.space).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.divider).visibility = View.VISIBLE

        bindClick(requireView().findViewById<View>(R.id.replaceText)) {
            startActivity(
                ReplaceCarActivity.createIntent(
                    requireContext(),
                    activeRent,
                    item
                )
            )
        }
    }

    private fun bindArguments() {
        // The as? casts turn a missing or wrong-typed argument into null instead of throwing.
        val activeRent = arguments?.getSerializable("extra_order") as? CurrentOrderData
        val user = arguments?.getSerializable("extra_user") as? UserData
        // Without both order and user, no observers are registered and loadServices is not called,
        // so the rows keep the soon labels.
        if (activeRent == null || user == null) {
            return
        }

        val isWashingEnabled = user.hasFeature(Feature.WASHING)
        // services may be null; only the first WashingService counts, and it is shown only when
        // the user has the WASHING feature.
        val washingService = activeRent.services?.firstOrNull { it is WashingService } as? WashingService
        if (isWashingEnabled && washingService != null) {
            showWashingService(washingService)
        }

        val isCarReplaceEnabled = user.hasFeature(Feature.CAR_REPLACE)
        val carReplaceService =
            activeRent.services?.firstOrNull { it is CarReplaceService } as? CarReplaceService
        if (isCarReplaceEnabled && carReplaceService != null) {
            // Services already on the order are drawn first; later emissions from the view model
            // may overwrite these rows.
            showCarReplaceWaiting()
        }

        // Observed with the dialog as lifecycle owner. On each list, a row is updated only if its
        // feature is on and a matching item exists; for example, with WASHING on, CAR_REPLACE off
        // and both item types in the list, only the wash row changes.
        viewModel.services.observe(this) {
            val washingServiceItem =
                if (isWashingEnabled) it.firstOrNull { it is WashingServiceItem } as? WashingServiceItem else null
            washingServiceItem?.let { item -> showWashingItem(item) }

            val carServiceItem =
                if (isCarReplaceEnabled) it.firstOrNull { it is CarReplaceServiceItem } as? CarReplaceServiceItem else null
            carServiceItem?.let { item -> showCarReplaceItem(activeRent, item) }
        }
        viewModel.state.observe(this) {
            when (it) {
                // The progress bar is shown only for LoadingState and hidden only for FinishState;
                // other states leave it as is.
                ViewState.LoadingState -> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.VISIBLE
                }
                ViewState.FinishState -> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                }
                else -> {
                }
            }
        }
        viewModel.error.observe(this) {
            // The bar is hidden on error, whatever the last state was; context?. skips the toast
            // if the dialog is detached.
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            context?.showToast(it)
        }
        // The load starts last, after all observers are registered.
        viewModel.loadServices(activeRent._id)
    }
}
