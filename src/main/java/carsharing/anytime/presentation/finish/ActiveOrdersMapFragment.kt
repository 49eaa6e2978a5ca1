package carsharing.anytime.presentation.finish

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.interactor.OrderViewModel
import app.liveness.LivenessAction
import app.liveness2.ProfileViewModel
import carsharing.anytime.PushAction
import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.datasource.entities.STATUS_ANY
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.map.CarMarkerFactory
import carsharing.anytime.map.GeoPoint
import carsharing.anytime.map.MapController
import carsharing.anytime.presentation.booking.pickup_now.CarCluster
import carsharing.anytime.presentation.booking.pickup_now.CarMarker
import carsharing.anytime.utils.RouteToPolylineConverter
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import viewmodel.ActivityViewModel

/**
 * HomeActivity's map of the active orders: a marker on each order's car and, over the map, the
 * pager of order cards (OrdersPagerAdapter). The pages and this map share the activity's
 * OrderViewModel, which holds the orders. Turning to a page moves the camera to that order's car
 * and tells the host the order's status; a delivered car's page also draws the route to it from the
 * driver's location, which the host tracks.
 */
class ActiveOrdersMapFragment : Fragment() {

    interface StatusListener {
        fun onStatusTextChanged(text: String)
    }

    private val orderViewModel: OrderViewModel by sharedViewModel { parametersOf(requireActivity()) }
    private val activityViewModel: ActivityViewModel by sharedViewModel()
    private val profileViewModel: ProfileViewModel by sharedViewModel()
    private val mapsHelper: MapController by inject { parametersOf(this) }
    private val markerFactory: CarMarkerFactory by inject()
    private val disposables = CompositeDisposable()
    private var listener: StatusListener? = null
    private var pagerAdapter: OrdersPagerAdapter? = null
    private var mapReady = false
    private val routeConverter = RouteToPolylineConverter()

    private val defaultOrderIndex get() = requireArguments().getInt(ARG_ORDER_INDEX, -1)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? StatusListener
            ?: throw RuntimeException("$context must implement StatusListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mapsHelper.registerLifecycle(savedInstanceState)
        return inflater.inflate(R.layout.fragment_active_orders_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pager = view.findViewById<WrapViewPager>(R.id.ordersPager)
        // The push action goes to the page of the order it was sent for, once.
        val adapter = OrdersPagerAdapter(
            childFragmentManager,
            orderViewModel.getOrders().toList(),
            defaultOrderIndex,
            requireArguments().getSerializable(ARG_PUSH_ACTION) as PushAction?,
            requireArguments().getBundle(ARG_PUSH_DATA)
        )
        pagerAdapter = adapter
        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showOrder(position)
        })
        if (defaultOrderIndex in orderViewModel.getOrders().indices) pager.currentItem = defaultOrderIndex

        orderViewModel.getOrdersUpdated().observe(viewLifecycleOwner) {
            adapter.setOrders(orderViewModel.getOrders().toList())
            showCars()
            showOrder(pager.currentItem)
        }
        activityViewModel.getLocationLiveData().observe(viewLifecycleOwner) {
            orderViewModel.getOrders().getOrNull(pager.currentItem)?.let { showRoute(it) }
        }
        orderViewModel.getRouteResult().observe(viewLifecycleOwner) { mapsHelper.drawPolylines(routeConverter.convert(it)) }
        disposables.add(
            mapsHelper.mapReady.subscribe {
                mapReady = true
                mapsHelper.initClusterManager(requireContext())
                mapsHelper.setMapStyle(requireContext(), R.raw.map_style)
                showCars()
                showOrder(pager.currentItem)
            }
        )
        // A delivered card's rent start: the face check asked for runs through the identity SDK (a failed one is
        // retried with a new check for the same order), and once the rent has started the orders are reloaded,
        // so the card becomes the rent card.
        orderViewModel.getLivenessMetaEvent().observe(viewLifecycleOwner) { orderViewModel.processLivenessAction(LivenessAction.Check(it)) }
        orderViewModel.getLivenessError().observe(viewLifecycleOwner) { orderViewModel.handleLivenessError(it) }
        orderViewModel.getLivenessFailed().observe(viewLifecycleOwner) {
            val res = resources
            ActionAlertDialog().apply {
                note = res.getString(R.string.unknown_error)
                eighthAction = ActionAlertDialog.Action(res.getString(R.string.retry), callback = orderViewModel::loadPaymentOptions)
                ninthAction = ActionAlertDialog.Action(res.getString(R.string.back))
            }.showOn(childFragmentManager)
        }
        orderViewModel.getLivenessMissedPermission().observe(viewLifecycleOwner) { requestPermissions(arrayOf(Manifest.permission.CAMERA), 0) }
        orderViewModel.getLivenessOk().observe(viewLifecycleOwner) { profileViewModel.loadUserState() }
        mapsHelper.attachMapFragment(childFragmentManager.findFragmentById(R.id.ordersMap) as SupportMapFragment)
        showOrder(pager.currentItem)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapsHelper.unregisterLifecycle()
        disposables.clear()
        mapReady = false
    }

    /** One marker per order's car, named by its model; drawn once the map is ready. */
    private fun showCars() {
        if (!mapReady) return
        mapsHelper.setClusterItems(orderViewModel.getOrders().map { order ->
            CarCluster(CarMarker(order.car.manufacturer._id, MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(markerFactory.renderMarkerBitmap(order.car.manufacturer.name)))
                .position(LatLng(order.car.coordinate.latitude, order.car.coordinate.longitude))))
        })
    }

    private fun showOrder(position: Int) {
        val order = orderViewModel.getOrders().getOrNull(position) ?: return
        listener?.onStatusTextChanged(getString(
            if (order.status == STATUS_ANY.DELIVERED) R.string.order_status_delivered else R.string.order_status_in_rent
        ))
        if (mapReady) mapsHelper.moveCamera(GeoPoint(order.car.coordinate.latitude, order.car.coordinate.longitude), ZOOM, true)
        showRoute(order)
    }

    /** The driver walks to a delivered car: its route from the driver's location; other pages have none. */
    private fun showRoute(order: CurrentOrderData) {
        val location = activityViewModel.getLocationLiveData().value
        if (!mapReady) return
        if (order.status == STATUS_ANY.DELIVERED && location != null)
            orderViewModel.fetchRoute(LatLng(location.latitude, location.longitude), LatLng(order.car.coordinate.latitude, order.car.coordinate.longitude))
        else mapsHelper.drawPolylines(emptyList())
    }

    companion object {
        private const val ARG_ORDER_INDEX = "default_order_index"
        private const val ARG_PUSH_ACTION = "push_action"
        private const val ARG_PUSH_DATA = "push_data_bundle"
        private const val ZOOM = 15F

        /** defaultOrderIndex -1 opens the first page and gives the push action to none. */
        fun newInstance(defaultOrderIndex: Int, pushAction: PushAction?, extras: Bundle?) =
            ActiveOrdersMapFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_ORDER_INDEX, defaultOrderIndex)
                    putSerializable(ARG_PUSH_ACTION, pushAction)
                    putBundle(ARG_PUSH_DATA, extras)
                }
            }
    }
}
