/*
 * Wires two view models to the map: PlaceViewModel is shared with the host activity and carries
 * the wizard state, while CarsMapViewModel is owned by this fragment and loads addresses, delivery
 * prices, times and cars. Every source of a place (a search result, the camera stopping, a car
 * marker) ends in onPlaceChosen, whose delivery lookup leads to applyDelivery. The map
 * controller's Rx streams are collected in disposables and cleared with the view, and the
 * fragment's arguments are read anew on each getter access.
 */
package carsharing.anytime.presentation.booking.map

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.datasource.entities.DeliveryType
import carsharing.anytime.map.GeoPoint
import carsharing.anytime.map.MapController
import carsharing.anytime.presentation.booking.pickup_now.CarCluster
import carsharing.anytime.presentation.booking.pickup_now.CarMarker
import carsharing.anytime.presentation.booking.places.childs.PlaceFragment
import carsharing.anytime.presentation.booking.places.vm.PlaceViewModel
import carsharing.anytime.utils.EventObserver
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import io.reactivex.disposables.CompositeDisposable
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The PLACE and CONTRACT phases of the booking wizard: the delivery address (searched, or the map
 * centre) or, for a pickup, the car on the map; then the delivery time and the contract.
 * A chosen place is priced and checked against the zones by the shared PlaceViewModel; once it is
 * inside, the times of that day are offered, and a chosen time moves the wizard to the contract.
 */
class CarsMapFragment : Fragment() {

    /**
     * The host activity must implement this; onAttach throws otherwise, and the back button
     * forwards to it.
     */
    interface BackPressedListener {
        fun onBackPressed()
    }

    /**
     * sharedViewModel takes the activity's instance, so what is set here, such as address,
     * delivery and start date, outlives this fragment and is seen by other fragments that ask for
     * it the same way.
     */
    private val placeViewModel: PlaceViewModel by sharedViewModel()
    private val viewModel: CarsMapViewModel by viewModel()
    /**
     * The fragment itself is passed as the definition parameter, so the controller is built for
     * this fragment.
     */
    private val mapsHelper: MapController by inject { parametersOf(this) }
    /**
     * clear() rather than dispose() in onDestroyView keeps this container usable when the view is
     * recreated and new subscriptions are added.
     */
    private val disposables = CompositeDisposable()
    private val timeFormatter = DateTimeFormat.forPattern("HH:mm")
    private var listener: BackPressedListener? = null
    /**
     * The last chosen point and address; applyDelivery does nothing until this is set.
     */
    private var place: Pair<GeoPoint, String>? = null

    /**
     * Throws if the fragment was created without ARG_MODEL_ID; newInstance always supplies it.
     */
    private val modelId get() = requireArguments().getString(ARG_MODEL_ID)!!
    private val packageId get() = requireArguments().getString(ARG_PACKAGE_ID)
    /**
     * start and end may be null; the callers below fall back to DateTime(), the current moment.
     */
    private val start get() = requireArguments().getSerializable(ARG_START) as DateTime?
    private val end get() = requireArguments().getSerializable(ARG_END) as DateTime?
    private val deliveryType
        get() = if (requireArguments().getBoolean(ARG_PICKUP)) DeliveryType.PICKUP else DeliveryType.DELIVERY

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing here surfaces a host that lacks the interface at attach time, not at the first
        // back press.
        listener = context as? BackPressedListener
            ?: throw RuntimeException("$context must implement BackPressedListener")
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps the detached activity from being called or held.
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passes the saved state to the map controller before the view exists; unregisterLifecycle
        // in onDestroyView ends this pairing.
        mapsHelper.registerLifecycle(savedInstanceState)
        return inflater.inflate(R.layout.fragment_cars_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(ResourceIds.backButton).setOnClickListener { listener?.onBackPressed() }
        view.findViewById<Button>(ResourceIds.acceptContractButton).setOnClickListener {
            placeViewModel.checkPhaseRequirements()
        }
        // After recreation the FragmentManager restores the child fragment itself, so the null
        // check keeps a second PlaceFragment from being added. In pickup mode no search is shown.
        if (deliveryType == DeliveryType.DELIVERY && childFragmentManager.findFragmentById(ResourceIds.placeSearchContainer) == null) {
            childFragmentManager.beginTransaction().add(ResourceIds.placeSearchContainer, PlaceFragment()).commit()
        }

        // A search result without coordinates is ignored, and a missing address becomes an empty
        // string.
        placeViewModel.placeEvent.observe(viewLifecycleOwner) { found ->
            found.latLng?.let { onPlaceChosen(GeoPoint(it.latitude, it.longitude) to found.address.orEmpty()) }
        }
        // The zone is redrawn on every emission; a null zone draws nothing.
        placeViewModel.zoneGeoJson.observe(viewLifecycleOwner) { zone -> zone?.let { mapsHelper.drawGeoJson(it, 1, 0.3f) } }
        // EventObserver handles each event once, so a redelivered value does not reload times.
        // Times are loaded only when the place is inside the zone (outside == false).
        placeViewModel.zoneWarningEvent.observe(viewLifecycleOwner, EventObserver { outside ->
            if (!outside) viewModel.loadAvailableTimes(start ?: DateTime(), deliveryType, modelId)
        })
        // Null counts as not accepted, so the button stays hidden until the value is exactly true.
        placeViewModel.contractAccepted.observe(viewLifecycleOwner) { accepted ->
            view.findViewById<View>(ResourceIds.acceptContractButton).visibility = if (accepted == true) View.VISIBLE else View.GONE
        }
        // Addresses found from the camera centre or a car marker take the same path as a search
        // result.
        viewModel.addressData.observe(viewLifecycleOwner) { onPlaceChosen(it) }
        // The emitted list itself is unused; applyDelivery picks the entry for this delivery type
        // through findDeliveryInfo.
        viewModel.deliveryInfos.observe(viewLifecycleOwner) { applyDelivery() }
        viewModel.availableTimes.observe(viewLifecycleOwner) { showTimes(it) }
        // Each car becomes a cluster item at its coordinates, keyed by the manufacturer's _id.
        viewModel.cars.observe(viewLifecycleOwner) { cars ->
            mapsHelper.setClusterItems(cars.map {
                CarCluster(CarMarker(it.manufacturer._id, MarkerOptions().position(LatLng(it.coordinate.latitude, it.coordinate.longitude))))
            })
        }
        viewModel.errorMessage.observe(viewLifecycleOwner) { showError(it) }

        disposables.addAll(
            mapsHelper.mapReady.subscribe {
                // The cluster manager and style are set up when the map reports ready, and pickup
                // cars are requested only after that, so the cars observer has a cluster manager
                // to fill.
                mapsHelper.initClusterManager(requireContext())
                mapsHelper.setMapStyle(requireContext(), R.raw.map_style)
                if (deliveryType == DeliveryType.PICKUP) {
                    viewModel.loadCars(modelId, start ?: DateTime(), end ?: DateTime())
                }
            },
            mapsHelper.cameraIdle.subscribe {
                // In delivery mode the point the camera settles on is looked up as the delivery
                // address; in pickup mode camera moves are ignored.
                if (deliveryType == DeliveryType.DELIVERY) viewModel.loadAddress(it, CarsMapViewModel.AddressType.DELIVERTY_ADDRESS)
            },
            mapsHelper.itemClicks.subscribe {
                val position = it.markerOptions.position
                viewModel.loadAddress(GeoPoint(position.latitude, position.longitude), CarsMapViewModel.AddressType.CAR_ADDRESS)
            }
        )
        // The subscriptions above exist before the map fragment is attached, so they are in place
        // when it reports readiness.
        mapsHelper.attachMapFragment(childFragmentManager.findFragmentById(R.id.carsMap) as SupportMapFragment)
        // packageId may be null here, as it may be when passed to newInstance.
        placeViewModel.requestZones(carId = packageId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapsHelper.unregisterLifecycle()
        // Stops the map streams so that no callback reaches a destroyed view.
        disposables.clear()
    }

    /**
     * Remembers the place, shows its address in the shared input, then asks for delivery prices
     * there; a null packageId is sent as an empty string.
     */
    private fun onPlaceChosen(chosen: Pair<GeoPoint, String>) {
        place = chosen
        placeViewModel.setAddressInput(chosen.second)
        viewModel.loadDeliveryInfos(modelId, packageId.orEmpty(), chosen.first)
    }

    private fun applyDelivery() {
        val chosen = place ?: return
        val info = viewModel.findDeliveryInfo(deliveryType)
        // No delivery option of this type exists for the place, so the warning is set on the
        // shared view model and nothing is applied.
        if (info == null) {
            placeViewModel.errorMessage.value = getString(R.string.delivery_in_moscow_zone_warning)
            return
        }
        requireView().findViewById<TextView>(ResourceIds.deliveryPriceText).text = info.priceTitle
        // selectedCar is only picked in pickup mode, so for delivery the car id may be null.
        placeViewModel.applyDelivery(chosen, info, deliveryType, viewModel.selectedCar?._id)
        // Re-checks the phase once the new delivery is applied, so the wizard sees the updated
        // state.
        placeViewModel.checkPhaseRequirements()
    }

    private fun showTimes(times: List<DateTime>) {
        val list = requireView().findViewById<LinearLayout>(ResourceIds.deliveryTimesList)
        // Each emission replaces the whole list, so old times do not stack up.
        list.removeAllViews()
        times.forEach { time ->
            list.addView(TextView(requireContext()).apply {
                text = timeFormatter.print(time)
                // setPadding takes raw pixels, so these values are not scaled by screen density.
                setPadding(24, 16, 24, 16)
                // Choosing a time only sets the start date on the shared view model, which drives
                // the move onward.
                setOnClickListener { placeViewModel.setStartDate(time) }
            })
        }
    }

    private fun showError(message: String?) {
        // A null message shows nothing.
        message?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
    }

    companion object {
        private const val ARG_MODEL_ID = "model_id"
        private const val ARG_PACKAGE_ID = "package_id"
        private const val ARG_START = "start"
        private const val ARG_END = "end"
        private const val ARG_PICKUP = "pickup"

        /**
         * The only place the argument bundle is filled; creating the fragment any other way makes
         * modelId throw.
         */
        fun newInstance(modelId: String, packageId: String?, start: DateTime?, end: DateTime?, isPickup: Boolean) =
            CarsMapFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_MODEL_ID, modelId)
                    putString(ARG_PACKAGE_ID, packageId)
                    putSerializable(ARG_START, start)
                    putSerializable(ARG_END, end)
                    putBoolean(ARG_PICKUP, isPickup)
                }
            }
    }
}
