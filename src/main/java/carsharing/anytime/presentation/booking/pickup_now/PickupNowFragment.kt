/*
 * Shows a map of available cars and passes the user's choices to the host activity. onAttach takes
 * the host as FragmentListener, onCreateView registers the map controller's lifecycle, and
 * onViewCreated wires the back button, the ViewModel observers and the map. The map is set up only
 * after mapReady emits: location tracking starts, the map is styled and configured, and then the
 * ViewModel loads cars. The resulting markers, camera moves and errors come back through LiveData,
 * while marker clicks go to selectCar and return through selectedCar to the listener.
 * onDestroyView stops tracking, unregisters the map and drops the subscriptions.
 */
package carsharing.anytime.presentation.booking.pickup_now

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.location.LocationTracker
import carsharing.anytime.map.MapController
import carsharing.anytime.utils.EventObserver
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.snackbar.Snackbar
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class PickupNowFragment : Fragment() {

    private val viewModel: PickupNowViewModel by viewModel()
    private val disposables = CompositeDisposable()
    /**
     * inject is lazy, so the controller is resolved on first use, with this fragment passed as its
     * Koin parameter.
     */
    private val mapsHelper: MapController by inject { parametersOf(this) }
    /**
     * requireActivity is evaluated only on first access, which throws if the fragment is not
     * attached at that point.
     */
    private val locationHelper: LocationTracker by inject { parametersOf(requireActivity()) }
    private var listener: FragmentListener? = null

    interface FragmentListener {
        fun onCarSelected(carId: String)
        fun onBackPressed()
    }

    private fun initBinding() {
        // Observers are bound to viewLifecycleOwner, so they stop at onDestroyView, and
        // registering them again in a later onViewCreated does not stack duplicates.
        viewModel.markers.observe(viewLifecycleOwner, EventObserver { list ->
            mapsHelper.setClusterItems(list.map { CarCluster(it) })
        })
        viewModel.cameraState.observe(viewLifecycleOwner, EventObserver {
            mapsHelper.moveCamera(it.location, it.zoom)
        })
        viewModel.errors.observe(viewLifecycleOwner, EventObserver{ showSnackbar(it) })
        viewModel.selectedCar.observe(viewLifecycleOwner, EventObserver{ listener?.onCarSelected(it) })
    }

    private fun setupBackButton() {
        (view?.findViewById<View>(ResourceIds.backButton) as TextView).setOnClickListener { listener?.onBackPressed() }
    }

    private fun initMap() {
        // Both subscriptions go into disposables so that onDestroyView can release them together.
        disposables.addAll(
            mapsHelper.mapReady.subscribe {
                locationHelper.startTracking(requireView()) {
                    // The my-location layer is switched on from within the tracking callback
                    // passed to startTracking.
                    mapsHelper.setMyLocationEnabled(enabled = true)
                }
                locationHelper.retry()
                mapsHelper.initClusterManager(requireContext())
                mapsHelper.setMapStyle(requireContext(), R.raw.map_style)
                mapsHelper.setTiltEnabled(true)
                mapsHelper.setZoomEnabled(false)
                // Loading comes last, so the camera event, which loadCars publishes synchronously,
                // and the later markers reach a map whose cluster manager is already initialised.
                viewModel.loadCars()
            },

            mapsHelper.itemClicks.subscribe{ viewModel.selectCar(it) }
        )
        // The subscriptions above are in place before the map fragment is attached. The carsMap
        // container must hold a SupportMapFragment.
        val fm = childFragmentManager.findFragmentById(R.id.carsMap) as SupportMapFragment
        mapsHelper.attachMapFragment(fm)
    }

    private fun showSnackbar(message: String) {
        Snackbar.make(requireView(), message, Snackbar.LENGTH_LONG).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the request and result codes are forwarded; the Intent data is not passed on.
        locationHelper.onActivityResult(requestCode, resultCode)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement FragmentListener; otherwise attaching fails with a
        // RuntimeException.
        listener = if (context is FragmentListener) {
            context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The map lifecycle is registered with the saved state before the layout is inflated.
        mapsHelper.registerLifecycle(savedInstanceState)
        return inflater.inflate(R.layout.fragment_pickup_now, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        locationHelper.stopTracking()
        mapsHelper.unregisterLifecycle()
        // clear rather than dispose leaves the container usable, so a recreated view can add new
        // subscriptions.
        disposables.clear()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the listener makes later callbacks, which use safe calls, do nothing after
        // detach.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBackButton()
        initBinding()
        initMap()
    }

    companion object {
        fun newInstance() = PickupNowFragment()
    }
}
