/*
 * Hosts the booking screen: it inflates the layout and forwards the back tap, order tap and model
 * choice to a Listener that the host context must implement. The listener is set in onAttach,
 * which fails if the host does not implement Listener, and cleared in onDetach, so every callback
 * goes through a safe call. The order button's visibility depends on the flag passed to
 * newInstance. A child ModelChooseFragment from the layout supplies the model list, and its
 * selections are relayed to the listener.
 */
package carsharing.anytime.presentation.booking.packages

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseFragment
import carsharing.anytime.datasource.entities.Model
import carsharing.anytime.presentation.booking.ModelChooseFragment
import ru.belnolor.util.android.extensions.visibleIf
import ru.belnolor.util.extensions.orFalse

class PackagesFragment2 : BaseFragment() {
    private var listener: Listener? = null
    /**
     * Throws a RuntimeException if the host context does not implement Listener. This is the only
     * place the listener is assigned.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString()
                        + " must implement OnFragmentInteractionListener"
            )
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.activity_new_booking, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(ResourceIds.backImage).setOnClickListener { listener?.onBackRequested() }
        // The button is shown only when the flag is false. Bundle.getBoolean returns false for a
        // missing key, so a fragment built without newInstance also shows it.
        requireView().findViewById<View>(ResourceIds.orderButton).visibleIf(
            !arguments?.getBoolean(EXTRA_IS_OLD_ORDER).orFalse())
        requireView().findViewById<LinearLayout>(ResourceIds.orderButton).setOnClickListener {
            analytics.send(analyticsTracker.bookingAllPickupTapEvent())
            listener?.onOrderRequested()
        }
        (childFragmentManager.findFragmentById(R.id.modelChooseFragment) as ModelChooseFragment).apply {
            modelSelections.subscribe {
                listener?.onModelChosen(it)
            }
            loadModels()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, the safe calls above become no-ops instead of reaching a stale host.
        listener = null
    }

    companion object {
        private const val EXTRA_IS_OLD_ORDER = "extra_is_old_order"

        /**
         * The only factory that sets the old-order flag read in onViewCreated.
         */
        fun newInstance(isOldOrder: Boolean) = PackagesFragment2().apply {
            arguments = Bundle().apply {
                putBoolean(EXTRA_IS_OLD_ORDER, isOldOrder)
            }
        }
    }

    interface Listener {
        fun onBackRequested()
        fun onOrderRequested()
        fun onModelChosen(model: Model)
    }
}
