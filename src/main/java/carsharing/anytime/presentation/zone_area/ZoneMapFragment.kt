/*
 * Shows a region's zones on a map and centres the camera. onCreateView ties the map controller to
 * the fragment lifecycle, and onDestroyView releases it together with the map-ready subscription.
 * onViewCreated links the view model's loading state to the progress view, its errors to toasts
 * and its zone data to showZone. It also styles the map and turns on the location layer once the
 * map is ready, then starts loading the zones for the action. showZone runs both when the zones
 * arrive and when the map becomes ready.
 */
package carsharing.anytime.presentation.zone_area

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.SendData
import carsharing.anytime.ext.toLatLngs
import carsharing.anytime.map.GeoPoint
import carsharing.anytime.map.MapController
import carsharing.anytime.presentation.entities.ViewState
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLngBounds
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

/**
 * ZoneActivity's map: the zones of regions/{action} ("start": where a rent may go, "finish": where
 * it may end) over the user's location. The camera goes to the order's place when SendData is
 * given, else to the middle of the zones.
 */
class ZoneMapFragment : Fragment() {

    private val viewModel: ZoneViewModel by sharedViewModel()
    private val mapsHelper: MapController by inject { parametersOf(this) }
    private val disposables = CompositeDisposable()

    /**
     * newInstance always stores the action; a fragment made without it throws here.
     */
    private val action get() = requireArguments().getString(ARG_ACTION)!!
    /**
     * Null when no order place was passed, and then the camera goes to the zones' middle.
     */
    private val sendData get() = requireArguments().getParcelable<SendData>(ARG_DATA)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registered before the view exists, and unregistered in onDestroyView.
        mapsHelper.registerLifecycle(savedInstanceState)
        return inflater.inflate(R.layout.fragment_zone_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.viewState.observe(viewLifecycleOwner) { state ->
            view.findViewById<View>(R.id.zoneProgress).visibility =
                if (state == ViewState.LoadingState) View.VISIBLE else View.GONE
        }
        viewModel.errorMessage.observe(viewLifecycleOwner) { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
        viewModel.geoJson.observe(viewLifecycleOwner) { showZone() }
        disposables.add(
            mapsHelper.mapReady.subscribe {
                mapsHelper.setMapStyle(requireContext(), R.raw.map_style)
                // ZoneActivity adds this fragment only with the location permission granted.
                mapsHelper.setMyLocationEnabled(true)
                showZone()
            }
        )
        mapsHelper.attachMapFragment(childFragmentManager.findFragmentById(R.id.zoneMap) as SupportMapFragment)
        // The result arrives through the geoJson observer above, which draws it.
        viewModel.loadZone(action)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapsHelper.unregisterLifecycle()
        // clear, unlike dispose, leaves the composite usable for the next onViewCreated.
        disposables.clear()
    }

    /** Does nothing on the map until it is ready; mapReady calls it again. */
    private fun showZone() {
        // Returns without drawing while there is no zone yet or it carries no json.
        val zone = viewModel.geoJson.value?.takeIf { it.json != null } ?: return
        mapsHelper.drawGeoJson(zone, 1, 0.3f)
        val data = sendData
        val points = zone.toLatLngs()
        // The order's place is used only when both coordinates are set. Otherwise the camera goes
        // to the centre of the box around every zone point: points (55, 37) and (56, 38) give
        // (55.5, 37.5).
        val target = if (data?.latitude != null && data.longitude != null) {
            GeoPoint(data.latitude!!, data.longitude!!)
        } else if (points.isNotEmpty()) {
            LatLngBounds.builder().apply { points.forEach { include(it) } }.build().center
                .let { GeoPoint(it.latitude, it.longitude) }
        } else {
            // With neither an order place nor any zone point, the zone stays drawn but the camera
            // does not move.
            return
        }
        mapsHelper.moveCamera(target, ZOOM)
    }

    companion object {
        private const val ARG_ACTION = "action"
        private const val ARG_DATA = "data"
        private const val ZOOM = 10F

        fun newInstance(action: String, sendData: SendData?) = ZoneMapFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ACTION, action)
                putParcelable(ARG_DATA, sendData)
            }
        }
    }
}
